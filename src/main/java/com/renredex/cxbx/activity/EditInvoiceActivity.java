/*
 * Edits the list of invoice image paths of one expense in a grid. The adapter holds the paths,
 * with a null entry standing for the add tile, and invoices() drops the nulls whenever the list
 * leaves this page. Camera and gallery results arrive in onActivityResult and change the adapter's
 * list directly. How the page ends depends on isEditInvoice: it either hands the list to
 * AddPayOutActivity and closes, or both Back and Done return the list to the caller.
 */
package com.renredex.cxbx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import com.renredex.cxbx.R;
import com.renredex.cxbx.adapter.EditInvoiceAdapter;
import com.renredex.cxbx.helper.HttpUtils;
import com.renredex.cxbx.helper.ImageUtils;
import com.renredex.cxbx.model.Expense;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑发票: a grid of an expense's invoices, to remove some and add from the camera (request 5)
 * or the gallery (request 100). Opened from the form, it always returns 15 with "invoices". Opened
 * from the list ("isEditInvoice"), it hands the edited list on to AddPayOutActivity, whose result
 * goes back to the list.
 */
public class EditInvoiceActivity extends BaseActivity {

    /** 拍照的输出文件, written by EditInvoiceAdapter before it starts the camera */
    public static Uri takePhotoUri;

    private EditInvoiceAdapter adapter;
    private boolean isEditInvoice;
    private long expenseId;
    private Expense expense;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_invoice);
        Bundle bundle = getIntent().getExtras();
        // Copied, so the adapter's additions and removals work on a list separate from the one in
        // the intent extras.
        List<String> invoices = new ArrayList<String>((List<String>) bundle.getSerializable("invoices"));
        isEditInvoice = bundle.getBoolean("isEditInvoice", false);
        // -1 when absent. It is only passed on when no whole expense came with the intent.
        expenseId = bundle.getLong("expenseId", -1);
        expense = (Expense) bundle.getSerializable("expense");
        adapter = new EditInvoiceAdapter(this, this, invoices, true);
        ((GridView) findViewById(R.id.gv_invoice)).setAdapter(adapter);
        setActionBarTitle(getString(R.string.label_choice_invoice));
        setActionBarBackable(true);
        setActionBarBackIcon(R.drawable.back);
        setActionBarRightBtnVisible(true);
        setActionBarRightBtnText(getString(R.string.label_done));
        setOnRightBtnClickListener(new OnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                if (isEditInvoice) {
                    editExpense();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * The edited paths, without the trailing add tile.
     */
    private ArrayList<String> invoices() {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : adapter.getData()) {
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    private void editExpense() {
        Intent intent = new Intent(this, AddPayOutActivity.class);
        // FORWARD_RESULT lets AddPayOutActivity return its result straight to whoever opened this
        // page, which matters because this page finishes right away.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isEdit", true);
        bundle.putBoolean("isEditInvoice", true);
        bundle.putSerializable("editInvoice", invoices());
        // A whole expense goes on with an offline flag taken from the connection state at this
        // moment; otherwise only its id is passed.
        if (expense != null) {
            bundle.putSerializable("expense", expense);
            bundle.putBoolean("isOffLine", !HttpUtils.isNetworkConnected(this));
        } else {
            bundle.putLong("expenseId", expenseId);
        }
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!isEditInvoice) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("invoices", invoices());
            // Must come before super.onBackPressed, which finishes the activity. In list mode
            // nothing is returned on Back.
            setResult(15, new Intent().putExtras(bundle));
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        List<String> paths = adapter.getData();
        if (requestCode == 5 && takePhotoUri != null) {
            // remove(Object) drops the first null, the add tile, before the photo path is appended
            // at the end.
            paths.remove(null);
            paths.add(takePhotoUri.getPath());
            // Makes the new photo file known to the gallery.
            ImageUtils.updateGrally(this, takePhotoUri);
            adapter.notifyDataSetChanged();
        } else if (requestCode == 100 && data != null) {
            // The picker's "invoices" list replaces the current one outright rather than being
            // added to it.
            adapter.setData(new ArrayList<String>(data.getStringArrayListExtra("invoices")));
        }
    }
}
