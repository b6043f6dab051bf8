/*
 * Shows a full-width toast at the bottom of the screen with a custom layout whose background and
 * icon are chosen by a ToastType. The static showToast helpers create the toast on the UI thread,
 * then apply the type, then the text, and show it. show() then tells an optional ToastInterface
 * that showing was requested.
 */
package com.fenvedex.saaspass.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.interfaces.ToastInterface;

public class ToastDialog extends Toast
{
	
	private final Context context;
	private View layout;
	private LayoutInflater inflater;
	private ToastInterface	toastInterface;
	private String text;
	private int image, color;
	
	public enum ToastType
	{
		SUCCESSFUL, ERROR, INFO, WARRNING_PENDING
	}
	

	/**
	 * Takes an Activity because its layout inflater is needed. The layout is inflated without a
	 * parent, so its layout params are set here by hand to fill the width.
	 */
	public ToastDialog(Activity context)
	{
		super(context);
		
		this.context = context;
		inflater = context.getLayoutInflater();
		layout = inflater.inflate(R.layout.toast_custom_dialog, null);
		
		setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		setMargin(0, 0);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 0);
		layout.setLayoutParams(layoutParams);
		
		setDuration(Toast.LENGTH_LONG);
		setView(layout);
	}
	
	public static void showToast(final Activity context, final String msg,final ToastType type)
	{
		// Posting to the UI thread lets callers on background threads use this, since the toast
		// and its views are built inside the Runnable.
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ToastDialog toast = new ToastDialog(context);
				toast.setToastType(type);
				toast.setText(msg);
				toast.setMargin(0, 0);
				toast.show();
			}
		});
	}
	
	public static void showToast(final Activity context, final String msg,final ToastInterface toastController,final ToastType type)
	{
		context.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ToastDialog toast = new ToastDialog(context);
				toast.setToastInterface(toastController);
				toast.setToastType(type);
				toast.setText(msg);
				toast.setMargin(0, 0);
				toast.show();
			}
		});
	}
	
	@Override
	public void setView(View view)
	{
		super.setView(view);
	}

	public void setText(String text)
	{
		((TextView) layout.findViewById(R.id.text1)).setText(text);
		this.text = text;
	}

	public void setToastInterface(ToastInterface toastController)
	{
		this.toastInterface = toastController;
	}

	/**
	 * The argument is a resource ID passed to setBackgroundResource, not an ARGB color value.
	 */
	public void setBackgroundColor(int background)
	{
		layout.setBackgroundResource(background);
		this.color = background;
	}

	

	public void setIcon(int resource)
	{
		((ImageView) layout.findViewById(R.id.img)).setImageResource(resource);
		this.image = resource;
	}
	
	
	/**
	 * A null type throws NullPointerException at the switch. Every current constant has its own
	 * case, so the default branch covers none of them. WARRNING_PENDING pairs the orange
	 * background with the same check icon as SUCCESSFUL.
	 */
	protected void setToastType(ToastType type)
	{
		switch (type){
			case ERROR:
				setBackgroundColor(R.color.red_normal);
				setIcon(R.drawable.not_cross);
				break;
			case INFO:
				setBackgroundColor(R.color.gray_normal); 
				setIcon(R.drawable.not_info);
				break;		
			case SUCCESSFUL:
				setBackgroundColor(R.color.green);
				setIcon(R.drawable.not_check);
				break; 
			case WARRNING_PENDING:
				setBackgroundColor(R.color.dark_orange); 
				setIcon(R.drawable.not_check);
				break;

			default:
				setBackgroundColor(R.color.gray_normal);
				setIcon(R.drawable.not_info);
				break;	
			}
	}

	@Override
	public void show()
	{
		super.show();
		
		// Toast.show only queues the toast, so this callback fires when showing is requested, not
		// when the toast appears on screen.
		if(toastInterface != null)
			toastInterface.onToastShow();
	}

}
