/*
 * Edits a project name for a commune, in either add or alter mode chosen by the "showType" extra.
 * init reads the launching intent, fills the field and sets up the action bar. The Done button
 * checks the trimmed name against the existing project list and the length limits, then starts
 * AddProjectTask or UpdateProjectTask. Each task calls CommuneService off the main thread. On a
 * "200" code it returns the resulting Project to the caller through setResult with a "project"
 * extra and finishes, while a "401" code routes a new copy of the task through RefreshTokenTask.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.torviro.mobile.core.models.ApiResponse;
import com.torviro.mobile.helper.ToastUtils;
import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.StringUtils;
import com.renredex.cxbx.impl.OnTokenTimeOutListener;
import com.renredex.cxbx.impl.RefreshTokenTask;
import com.renredex.cxbx.model.Project;
import com.renredex.cxbx.service.CommuneService;

import java.util.ArrayList;

public class CommuneProjectEditActivity extends BaseActivity {
	private EditText etProjectName;
	private int showType;
	private long communeId;
	/**
	 * Project being edited, taken from the "project" extra and replaced by a new instance after a
	 * successful add; alter mode needs it because the Done handler reads its id.
	 */
	private Project cProject;
	/**
	 * Existing projects, used only to reject duplicate names; null or empty skips that check.
	 */
	private ArrayList<Project> allProject;
	/**
	 * Values of the "showType" extra; a missing extra defaults to 0, so the screen opens in add
	 * mode unless told otherwise.
	 */
	public final static int SHOW_2_ADD_PROJECT = 0;
	public final static int SHOW_2_ALTER_PROJECT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_name_edit);
		init();
	}

	private void init() {
		etProjectName = (EditText) findViewById(R.id.et_commune_name);

		etProjectName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Truncate the name to 20 characters when it exceeds the allowed length
				if (!StringUtils.isValidLength(CommuneProjectEditActivity.this, s.toString(), R.string.toast_project_length_need_2_to_20, 3)) {
					String subStr = etProjectName.getText().toString().substring(0, 20);
					etProjectName.setText(subStr);
					etProjectName.setSelection(subStr.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		Intent intent = getIntent();
		if (intent != null) {
			// Stays -1 when the extra is absent, and in add mode that value is sent to the server
			// unchanged.
			communeId = intent.getLongExtra("communeId", -1);
			showType = intent.getIntExtra("showType", 0);
			cProject = (Project) intent.getSerializableExtra("project");
			if (cProject != null) {
				etProjectName.setText(cProject.getName());
				// Places the cursor after the prefilled name.
				etProjectName.setSelection(etProjectName.length());
			}
			allProject = (ArrayList<Project>) intent.getSerializableExtra("allProject");
		}
		initActionBar();
	}

	private void initActionBar() {

		// Any showType other than these two constants leaves the title unset and makes Done do
		// nothing once the name passes validation.
		if (showType == SHOW_2_ADD_PROJECT) {
			setActionBarTitle(getString(R.string.label_project_add));
		} else if (showType == SHOW_2_ALTER_PROJECT) {
			setActionBarTitle(getString(R.string.label_project_alter));
		}

		setActionBarBackable(true);
		setActionBarBackIcon(R.drawable.back);
		setActionBarRightBtnVisible(true);
		setActionBarRightBtnText(getString(R.string.label_done));

		setOnRightBtnClickListener(new BaseActivity.OnRightBtnClickListener() {

			@Override
			public void onRightBtnClick() {
				// Network state is checked on each tap; with no connection nothing is validated or
				// sent.
				if (HttpUtils.isNetworkConnected(getApplicationContext())){
					addOrUpdateProject();
				}else {
					ToastUtils.showShort(getApplicationContext(),R.string.toast_no_network_connected);
				}
			}

			private void addOrUpdateProject() {

				String mProjectName = etProjectName.getText().toString().trim();
				// The comparison ignores case and uses the trimmed input, so "Alpha " matches an
				// existing "alpha" and the method returns before any length check.
				if (allProject != null && allProject.size() > 0) {
					for (int i = 0; i < allProject.size(); i++) {
						Project project = allProject.get(i);
						String createdProjectName = project.getName();
						if (mProjectName.equalsIgnoreCase(createdProjectName)) {
							ToastUtils.showShort(getApplicationContext(), R.string.toast_project_is_there_are);
							return;
						}
					}
				}

				if (TextUtils.isEmpty(mProjectName)) {
					ToastUtils.showLong(getApplicationContext(), R.string.toast_project_name_is_empty);
				} else if (mProjectName.length() >= 2 && mProjectName.length() <= 20) {
					if (showType == SHOW_2_ADD_PROJECT) {
						new AddProjectTask(communeId, mProjectName).execute();
					} else if (showType == SHOW_2_ALTER_PROJECT) {
						new UpdateProjectTask(cProject.getId(), mProjectName).execute();
					}

				} else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_project_length_need_2_to_20);
				}
			}
		});

	}

	/**
	 * Sends the new name with the commune id and takes the server's result string as the new
	 * project's id.
	 */
	public class AddProjectTask extends AsyncTask<Void, Void, ApiResponse<String>> {
		private long communeId;
		private String projectName;
		private CommuneService mCommuneService;

		public AddProjectTask(long communeId, String projectName) {
			this.communeId = communeId;
			this.projectName = projectName;
		}

		@Override
		protected ApiResponse<String> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			// The commune id goes out as text, and the third argument is an empty string.
			return mCommuneService.addProject(String.valueOf(communeId), projectName, "");
		}

		@Override
		protected void onPostExecute(ApiResponse<String> response) {
			if (response != null) {
				// Success needs both a non-null result and a code of exactly "200"; a "200" with
				// an empty id string falls through with no toast and no finish.
				if (response.getResult() != null && ("200").equals(response.getCode())) {
					String projectId = response.getResult();
					if (!TextUtils.isEmpty(projectId)) {
						
						// The returned Project is built locally from the parsed id and the
						// submitted name rather than fetched, with status set to 1.
						cProject= new Project();
						cProject.setId(Integer.parseInt(projectId));
						cProject.setName(projectName);
						cProject.setStatus(1);
						
						Intent i = new Intent();
						i.putExtra("project", cProject);
						setResult(Activity.RESULT_OK, i);
						finish();
					}
				}  else if ("401".equals(response.getCode())) {
					// A new task with the same arguments is built because an AsyncTask instance
					// can be executed only once.
					new RefreshTokenTask(new OnTokenTimeOutListener(CommuneProjectEditActivity.this, new AddProjectTask(communeId, projectName)),CommuneProjectEditActivity.this).execute();
				}else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_add_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}

	/**
	 * Renames an existing project by id; only the response code is read, not the Project body.
	 */
	public class UpdateProjectTask extends AsyncTask<Void, Void, ApiResponse<Project>> {
		private int projectId;
		private String newProjectName;
		private CommuneService mCommuneService;

		public UpdateProjectTask(int projectId, String newProjectName) {
			this.projectId = projectId;
			this.newProjectName = newProjectName;
		}

		@Override
		protected ApiResponse<Project> doInBackground(Void... params) {
			if (mCommuneService == null) {
				mCommuneService = new CommuneService();
			}
			return mCommuneService.updateProject(projectId, newProjectName, "");
		}

		@Override
		protected void onPostExecute(ApiResponse<Project> response) {
			if (response != null) {
				if (("200").equals(response.getCode())) {
					// Updates the Project received from the intent, so the caller gets the same id
					// with the new name.
					cProject.setName(newProjectName);
					Intent i = new Intent();
					i.putExtra("project", cProject);
					setResult(Activity.RESULT_OK, i);
					finish();
				} else if ("401".equals(response.getCode())) {
					new RefreshTokenTask(new OnTokenTimeOutListener(CommuneProjectEditActivity.this,new UpdateProjectTask(projectId, newProjectName)),CommuneProjectEditActivity.this).execute();
				}else {
					ToastUtils.showShort(getApplicationContext(), R.string.toast_update_failed);
				}
			} else {
				ToastUtils.showShort(getApplicationContext(), R.string.toast_server_error);
			}
		}
	}
}
