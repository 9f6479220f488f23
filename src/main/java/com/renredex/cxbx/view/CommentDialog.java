/*
 * Bottom-anchored, full-width dialog for typing a comment and handing it to a listener. Every
 * constructor runs initDialog, which sets up the layout, the window placement, the send button and
 * the length watcher. showDialog then resets the hint, shows the window and opens the soft
 * keyboard after a short delay.
 */
package com.renredex.cxbx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renredex.cxbx.R;
import com.renredex.cxbx.helper.StringUtils;

public class CommentDialog extends Dialog{

	
	private OnCommentDialogListener mOnCommentDialogListener;
	private Context mContext;
	private EditText etComment;

	protected CommentDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initDialog(context);
	}
	
	public CommentDialog(Context context) {
		super(context);
		initDialog(context);
	}
	
	public CommentDialog(Context context, int theme) {
		super(context, theme);
		initDialog(context);
	}
	
	private void initDialog(Context context)
	{
		mContext = context;
		setContentView(R.layout.dialog_add_comment);
		setCanceledOnTouchOutside(true);
		
        // Pins the window to the bottom edge at full screen width, with its height taken from the
        // content. The transparent background drops the default dialog frame, so only the layout
        // draws.
        Window dialogWindow = getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setAttributes(lp);  
        
        dialogWindow.setWindowAnimations(R.style.addCommuneDialogAnim);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        
		
		// etComment is assigned below but is only read on click, so this listener can be set
		// first.
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is read before dismiss and the clear, so the listener gets what was
				// typed. Clearing leaves the field empty for the next showing.
				mOnCommentDialogListener.onDialogSend(etComment.getText().toString());
				dismiss();
				etComment.setText("");
			}
		});
		
		etComment = (EditText)findViewById(R.id.et_comment);
		etComment.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// When StringUtils rejects the length, the text is cut to its first 100 characters
				// and the cursor moves to the end. That setText fires this watcher again with the
				// shortened text.
				if(!StringUtils.isValidLength(mContext, s.toString(), R.string.label_comment_lenght_cant_more_than_100 , 4))
				{
					String subStr = etComment.getText().toString().substring(0, 100);
					etComment.setText(subStr);
					etComment.setSelection(subStr.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public void showDialog()
	{
		// Each showing restores the default hint and replaces any hint set earlier through
		// setHint.
		etComment.setHint(R.string.label_comment);
		show();
		// The delay gives the shown window time to take focus, since showSoftInput has no effect
		// on an unfocused view. The task runs on the UI thread.
		etComment.postDelayed(new Runnable(){
				@Override
				public void run() {
					showKeyboard();
				}
        }, 200);
	}
	
	/**
	 *  显示软键盘
	 */ 
	private  void showKeyboard() 
	{  
		if (etComment!= null) 
		{  
			// requestFocus can only take focus in touch mode if the view is focusable in touch
			// mode.
			etComment.setFocusable(true);  
			etComment.setFocusableInTouchMode(true);  
			etComment.requestFocus();  
			InputMethodManager inputManager = (InputMethodManager) etComment.getContext() 
					.getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(etComment, 0);  
		}  
	} 
	
	public void setHint(String hint)
	{
		etComment.setHint(hint);
	}
	
	public void setHint(int resId)
	{
		etComment.setHint(resId);
	}
	
	/**
	 * Must be set before send is tapped, because onClick calls the listener without a null check.
	 */
	public void setOnCommentDialogListener(OnCommentDialogListener onCommentDialogListener)
	{
		mOnCommentDialogListener = onCommentDialogListener;
	}
	public interface OnCommentDialogListener
	{
		public void onDialogSend(String comment);
	}


}
