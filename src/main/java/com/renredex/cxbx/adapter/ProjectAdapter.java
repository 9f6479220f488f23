package com.renredex.cxbx.adapter;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renredex.cxbx.R;
import com.renredex.cxbx.model.Project;

import java.util.List;

/**
 * Binds each Project to a row with its name, id and an open/closed checkbox. The checkbox is
 * editable only for the role set through setCurrRoleId.
 */
public class ProjectAdapter extends CommonAdapter<Project>
{
    private int currRoleId;
    public OnProjectStatusChangeListener onProjectStatusChangeListener;

    public ProjectAdapter(Context mContext, List<Project> mData)
    {
        super(mContext, mData, R.layout.layout_project_item);
    }

    public void setCurrRoleId(int currRoleId)
    {
        this.currRoleId = currRoleId;
    }

    @Override
    public void convert(CommonViewHolder holder, final Project project)
    {
        holder.setText(R.id.tv_project_name, project.getName());
        holder.setText(R.id.tv_project_id, String.valueOf(project.getId()));

        final CheckBox cbStatus = (CheckBox) holder.getView(R.id.cb_open);
        // Any status other than 0 shows the box as checked, not only 1.
        int status = project.getStatus();

        // A recycled row still holds the listener of the project it showed before; it is
        // dropped so that setting the check state here does not report that project.
        cbStatus.setOnCheckedChangeListener(null);
        // status 0 means the project is closed
        if (status == 0)
        {
            cbStatus.setChecked(false);
        }
        else
        {
            cbStatus.setChecked(true);
        }

        // only roles 1 and 2 may toggle the project status
        if (currRoleId == 1 || currRoleId == 2)
        {
            cbStatus.setEnabled(true);
            // The listener is replaced on every bind, so a recycled row reports the id of the
            // project it shows now. It is set after setChecked, so the check state set while
            // binding does not fire it.
            cbStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    int projectId = project.getId();
                    // Throws if no listener was registered before a role 1 or 2 user toggles the
                    // box.
                    onProjectStatusChangeListener.onCheckedChangeListener(projectId, isChecked);
                }
            });
        }
        else
        {
            // This row only becomes read-only because the box is disabled.
            cbStatus.setEnabled(false);
        }
    }

    public interface OnProjectStatusChangeListener
    {
        void onCheckedChangeListener(int projectId, boolean isChecked);
    }

    public void setOnProjectStatusChangeListener(OnProjectStatusChangeListener onProjectStatusChangeListener)
    {
        this.onProjectStatusChangeListener = onProjectStatusChangeListener;
    }
}
