/*
 * Wraps an AlertDialog.Builder: the constructors and setisCancle configure the builder, show
 * creates and displays the dialog, and the other dialog methods act on that created instance. In
 * progress mode, show swaps in a loading layout with an animated gif, and setProgress closes the
 * dialog when the value reaches the maximum.
 */
package com.nornenor.chome.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nornenor.chome.R;

public class MyDialog {

	/**
	 * Null until show runs; dismiss, setProgress, setCanceledOnTouchOutside and
	 * setOnCancelListener need show to have run first.
	 */
	private AlertDialog alDialog;
	private String title;
	private View.OnClickListener leftonListener;
	private View.OnClickListener rightonListener;
	private String message;
	private String leftButtontext;
	private String rightButtontext;
	private AlertDialog.Builder builder;
	private boolean isHaveTwoButton=true;
	private int imageId=0;
	private int flag;
	private TextView magin;
	private int   maginleft;
	private boolean isHaveProgressBar=false;
	private  Context  mContext;
	private int bar1witch;
	private int bar1heigh;
	private FrameLayout.LayoutParams  params;
	private   int  max;
	private   String  butoom;
	private   String  jianjie;
	private String middleButtontext;
	private View.OnClickListener middleonListener;
	public MyDialog(Context context) {
		builder = new AlertDialog.Builder(context);
		mContext = context;
	}
	public  MyDialog(Context context,boolean  isTwobuttom){
		builder = new AlertDialog.Builder(context);
		isHaveTwoButton=isTwobuttom;
		mContext = context;

	}
	/**
	 * The only constructor that can turn on progress mode.
	 */
	public  MyDialog(Context context,
					 boolean isHaveProgressBar_,
					 int  flag_){
		builder = new AlertDialog.Builder(context);

		flag=flag_;
		isHaveProgressBar=isHaveProgressBar_;
		mContext = context;
	}

	public void setMiddleButtontext(String middleButtontext) {
		this.middleButtontext = middleButtontext;
	}

	public void setMiddleonListener(View.OnClickListener middleonListener) {
		this.middleonListener = middleonListener;
	}

	public void setNull() {
	}

	public void dismiss(){
		alDialog.dismiss();
	}
	/**
	 * Applies only to dialogs created by a later show, since it sets the builder.
	 */
	public void setisCancle(boolean cancelable){
		builder.setCancelable(cancelable);
	}
	public void show() {
		alDialog = builder.create();
		alDialog.show();
		Window window = alDialog.getWindow();
		// The layout is set after show so it replaces the content the dialog puts in place when
		// first shown.
		if (isHaveProgressBar){
			window.setContentView(R.layout.mydialog_progress);
			magin=window.findViewById(R.id.textview_magin_mydialog);
			ImageView  loadingImage=window.findViewById(R.id.imagin);

			Glide
					.with(mContext)
					.asGif()
					.load(R.drawable.loading)
					.into(loadingImage);
			// The width is read in a posted task because it is 0 until the text view has been laid
			// out.
			magin.post(new Runnable() {

				@Override
				public void run() {
					maginleft = magin.getWidth();
				}
			});

		}
	}
	
	public void setLeftonListener(View.OnClickListener leftonListener) {
		this.leftonListener = leftonListener;
	}
	public void setRightonListener(View.OnClickListener rightonListener) {
		this.rightonListener = rightonListener;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}
	public void setLeftButtontext(String leftButtontext) {
		this.leftButtontext = leftButtontext;
	}
	public void setRightButtontext(String rightButtontext) {
		this.rightButtontext = rightButtontext;
	}
	public void setJianjie(String s) {
		this.jianjie=s;
		
	}
	public void setButoom(String b) {
		this.butoom=b;
		
	}
	/**
	 * Only an exact match dismisses: after setMax(100), a value of 100 closes the dialog and 99
	 * does not; with max left at 0, setProgress(0) closes it.
	 */
	public void setProgress(int nuber_progress) {
		if (max==nuber_progress){
			alDialog.dismiss();
		}
	}
	public void setCanceledOnTouchOutside(boolean cancel) {

		alDialog.setCanceledOnTouchOutside(cancel);
	}

	public void setMax(int maxProgress) {
		max=maxProgress;
		
	}
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
		alDialog.setOnCancelListener(cancelListener);
		
	}
}
