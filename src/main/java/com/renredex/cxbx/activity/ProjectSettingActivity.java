/*
 * Shows a commune's projects in a list and lets users with role 1 or 2 add or edit them. The
 * project list, commune id and role id arrive as intent extras. mProjects is the single list
 * shared by the adapter, the edit-screen launches and the background tasks, so each change to it
 * is followed by notifyDataSetChanged. Adding and editing go through CommuneProjectEditActivity,
 * started with request code 23 or 24, and the project it returns is merged in onActivityResult.
 * Toggling a project's switch in the adapter sends the new status to the server through
 * UpdateProjectStatusTask.
 */
package com.renredex.cxbx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.ProjectAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;

public class ProjectSettingActivity extends BaseActivity {

	/**
	 * Backing list handed to ProjectAdapter by reference, so it is only changed in place (addAll,
	 * add, setName) and never reassigned; replacing it would detach the adapter.
	 */
	private ArrayList<Project> mProjects = new ArrayList<Project>();
	/**
	 * Empty-state view, shown whenever mProjects has no entries after the initial load or after an
	 * edit result.
	 */
	private FrameLayout flNoData;
	private ListView lvProject;
	private EditText etProjectName;
	private ProjectAdapter mAdapter;
	/**
	 * Both fields default to -1 when the extras are missing. A communeId of -1 blocks
	 * AddProjectTask, and only roles 1 and 2 get add and edit access.
	 */
	private long communeId;
	private int currRoleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_setting);
		// initView must run first, because initData uses mAdapter and flNoData. initData must run
		// before initActionBar, which reads currRoleId to decide whether to show the add button.
		initView();
		initData();
		initActionBar();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			communeId = bundle.getLong("communeId", -1);
			currRoleId = bundle.getInt("roleId", -1);
			mAdapter.setCurrRoleId(currRoleId);
			@SuppressWarnings("unchecked")
			ArrayList<Project> projects = (ArrayList<Project>) bundle
					.getSerializable("projects");
			// A null or empty list leaves mProjects empty and shows the empty view instead.
			if (projects != null && projects.size() > 0) {
				flNoData.setVisibility(View.GONE);
				mProjects.addAll(projects);
				mAdapter.notifyDataSetChanged();
			} else {
				flNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initView() {
		flNoData = (FrameLayout) findViewById(R.id.fl_no_data);
		lvProject = (ListView) findViewById(R.id.lv_project);

		mAdapter = new ProjectAdapter(this, mProjects);
		// The adapter reports switch changes with the project id. The request runs only when a
		// network connection is present; otherwise a toast is shown and nothing is sent.
		mAdapter.setOnProjectStatusChangeListener(new ProjectAdapter.OnProjectStatusChangeListener() {

			@Override
			public void onCheckedChangeListener(int projectId, boolean isChecked) {
				if (HttpUtils.isNetworkConnected(getApplicationContext())) {
					new UpdateProjectStatusTask(projectId, isChecked)
							.execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_no_network_connected);
				}
			}
		});
		lvProject.setAdapter(mAdapter);
		lvProject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				// Only roles 1 and 2 can open a row for editing, and taps by other roles do
				// nothing. showType 1 with request code 24 marks this as an edit, and allProject
				// passes the whole list to the edit screen.
				if(currRoleId == 1 || currRoleId == 2 ){
					Intent intent = new Intent(getApplicationContext(), CommuneProjectEditActivity.class);
					intent.putExtra("communeId", communeId);
					intent.putExtra("allProject", mProjects);
					intent.putExtra("showType", 1);
					intent.putExtra("project", mAdapter.getItem(position));
					startActivityForResult(intent, 24);
				}
			}
		});
	}

	private void initActionBar() {
		setActionBarTitle(getString(R.string.label_project_setting));
		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		// Uses the same role check as the row click. Roles 1 and 2 get an add button that opens
		// the edit screen with showType 0, request code 23 and no project extra.
		if(currRoleId==1 || currRoleId == 2){
			setActionBarRightBtnVisible(true);
			setActionBarRightBtnText(getString(R.string.label_add));
			setOnRightBtnClickListener(new OnRightBtnClickListener() {

				@Override
				public void onRightBtnClick() {
					Intent intent = new Intent(getApplicationContext(), CommuneProjectEditActivity.class);
					intent.putExtra("communeId", communeId);
					intent.putExtra("showType", 0);
					intent.putExtra("allProject", mProjects);
					startActivityForResult(intent, 23);
				}
			});
		}else{
			setActionBarRightBtnVisible(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, or results without extras, leave the list untouched.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Project mProject = (Project) bundle.getSerializable("project");
				switch (requestCode) {
				// Request 23 (add): the returned project is appended as it is.
				case 23:
					if (mProject != null) {
						mProjects.add(mProject);
						mAdapter.notifyDataSetChanged();
					}
					break;
				// Request 24 (edit): every entry with the returned id takes the new name, and its
				// other fields, such as status, keep their local values. For example, a returned
				// id 5 named B renames local project 5 from A to B.
				case 24:
					if (mProject != null) {
						for (Project project : mProjects) {
							if (project.getId() == mProject.getId()) {
								project.setName(mProject.getName());
							}
						}
					}
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Recomputed after both cases, because an add can turn an empty list into a
				// non-empty one.
				if (mProjects != null && mProjects.size() > 0) {
					flNoData.setVisibility(View.GONE);
				} else {
					flNoData.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds a dialog around a bare EditText for a project name. Confirming with a non-empty
	 * trimmed name and a communeId other than -1 starts AddProjectTask. Both buttons hide the soft
	 * keyboard, since the dialog is not cancelable and closes only through them.
	 */
	@SuppressLint("NewApi")
	private void showAddNewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.label_new);

		// This local EditText shadows the etProjectName field.
		final EditText etProjectName = new EditText(this);
		etProjectName.setBackgroundColor(0);
		builder.setView(etProjectName);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.label_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newProjectName = etProjectName.getText()
								.toString().trim();
						if (TextUtils.isEmpty(newProjectName)) {
							ToastUtils.showShort(getApplicationContext(),
									R.string.toast_project_name_is_empty);
						} else {
							if (communeId != -1) {
								new AddProjectTask(String.valueOf(communeId),
										newProjectName).execute();
								ToastUtils.showShort(getApplicationContext(),
										"setPositiveButton");
							}
						}
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etProjectName.getWindowToken(),0);
					}
				}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(etProjectName.getWindowToken(),0);
					}
				}).create().show();
	}

	private void addProject() {
		String mProjectName = etProjectName.getText().toString().trim();
		if (mProjects != null && mProjects.size() > 0) {
			for (int i = 0; i < mProjects.size(); i++) {
				String createdProjectName = mProjects.get(i).getName();
				if (mProjectName.equalsIgnoreCase(createdProjectName)) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_project_is_there_are);
					return;
				}
			}
			return;
		}
		// The trimmed name must be 2 to 20 characters long, counted as UTF-16 chars. For example,
		// "A" is rejected and "AB" is accepted.
		if (TextUtils.isEmpty(mProjectName)) {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_project_name_is_empty);
		} else if (mProjectName.length() >= 2 && mProjectName.length() <= 20) {
			if (communeId != -1) {
				new AddProjectTask(String.valueOf(communeId), mProjectName).execute();
			}
		} else {
			ToastUtils.showShort(getApplicationContext(),
					R.string.toast_project_length_need_2_to_20);
		}
	}

	/**
	 * 添加单位项目
	 */
	public class AddProjectTask extends AsyncTask<Void, Void, ApiResponse<String>> {

		/**
		 * Created lazily in doInBackground, on the worker thread.
		 */
		private CommuneService mCommuneService;
		private String communeId;
		private String projectName;

		public AddProjectTask(String communeId, String projectName) {
			this.communeId = communeId;
			this.projectName = projectName;
		}

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.addProject(communeId, projectName, "");
		}

		@Override
		protected void onPostExecute(ApiResponse<String> response) {
			// A null response is treated as a server error.
			if (response != null) {
				// Success needs both code "200" and a non-null result. The result is the new
				// project's id as a decimal string, parsed with Integer.parseInt, and an empty id
				// adds nothing.
				if (response.getResult() != null
						&& "200".equals(response.getCode())) {
					String projectId = response.getResult();
					if (!TextUtils.isEmpty(projectId)) {
						Project project = new Project();
						project.setId(Integer.parseInt(projectId));
						project.setName(projectName);
						// New projects are added locally with status 1, the same value
						// UpdateProjectStatusTask sends for a checked switch.
						project.setStatus(1);
						mProjects.add(project);
						mAdapter.notifyDataSetChanged();
						ToastUtils.showShort(getApplicationContext(),
								R.string.toast_add_success);
					}
				} else if ("401".equals(response.getCode())) {//token过期
	                 // On 401, RefreshTokenTask is started with a fresh AddProjectTask holding the
	                 // same arguments, because an AsyncTask instance can execute only once.
	                 new RefreshTokenTask(new OnTokenTimeOutListener(ProjectSettingActivity.this, new AddProjectTask(communeId, projectName)), ProjectSettingActivity.this).execute();
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_add_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	/**
	 * 修改项目
	 */
	public class UpdateProjectTask extends
			AsyncTask<String, Boolean, ApiResponse<Project>> {

		private CommuneService mCommuneService;
		private int projectId;
		private String newProjectName;
		private String oldProjectName;

		public UpdateProjectTask(int projectId, String newProjectName,
				String oldProjectName) {
			this.projectId = projectId;
			this.newProjectName = newProjectName;
			this.oldProjectName = oldProjectName;
		}

		@Override
		protected ApiResponse<Project> doInBackground(String... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.updateProject(projectId, newProjectName, "");
		}

		@Override
		protected void onPostExecute(ApiResponse<Project> response) {
			if (response != null) {
				// Only the code is checked. The returned Project is not read, and the local list
				// is updated from the names the task holds.
				if ("200".equals(response.getCode())) {
					for (int i = 0; i < mProjects.size(); i++) {
						// Rows are matched by old name ignoring case, so every project with that
						// name is renamed, not only the one with projectId.
						if (mProjects.get(i).getName().equalsIgnoreCase(oldProjectName)) {
							mProjects.get(i).setName(newProjectName);
						}
					}
					mAdapter.notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("projects", mProjects);
					intent.putExtras(bundle);
					// Result code 7 carries the whole updated list under "projects", and it
					// reaches the caller only once this activity finishes.
					setResult(7, intent);
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_update_success);
				} else {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_update_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

	/**
	 * 修改项目状态
	 */
	public class UpdateProjectStatusTask extends
			AsyncTask<String, Boolean, ApiResponse> {

		private CommuneService mCommuneService;
		private int projectId;
		private boolean isChecked;

		public UpdateProjectStatusTask(int projectId, boolean isChecked) {
			this.projectId = projectId;
			this.isChecked = isChecked;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			// A checked switch sends status 1 and an unchecked one sends 0.
			return isChecked ? mCommuneService.updateProjectStatus(projectId, 1) : mCommuneService.updateProjectStatus(projectId, 0);
		}

		@Override
		protected void onPostExecute(ApiResponse response) {
			if (response != null) {
				// Success is silent, because the switch already shows the new state. On failure
				// only a toast is shown and mProjects is left as it is.
				if (!"200".equals(response.getCode())) {
					ToastUtils.showShort(getApplicationContext(),
							R.string.toast_update_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(),
						R.string.toast_server_error);
			}
		}
	}

}
