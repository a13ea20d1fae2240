/*
 * Shows a dialog where the user enters account credentials to activate the app, with a Buy button
 * that opens the website instead. Activate saves the user name and hands the credentials to
 * ContentManager.activateApplication with this object as callback. onDownloadFinished then
 * notifies the registered listeners or shows an error dialog whose Continue button reopens the
 * activation dialog. The dialog is built on the first show call and reused afterwards, so typed
 * text survives an error. ButtonImageHolder is a separate button widget that swaps a linked image
 * and its text color when pressed or focused.
 */
package ru.elsatec.tsa2016lite.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mediarium.app.AppGlobals;
import mediarium.utils.TextUtils;

import org.acra.ACRA;

import ru.elsatec.tsa2016lite.R;
import ru.elsatec.tsa2016lite.content.ContentManager;
import ru.elsatec.tsa2016lite.utils.prefs.MainPrefs;

public class ActivationDialog implements ContentManager.OnDownloadFinished  {
    protected Activity mActivity;
    private AlertDialog mDialog;
    protected List<ActivationDialogListener> mListeners = 
    		new ArrayList<ActivationDialogListener>(); 
    
    public ActivationDialog(Activity activity) {
        mActivity = activity;
    }
    
    @Override
	public void onDownloadFinished(Integer rc) {
		// Checked in order: the network error code first, then success, which needs both a status
		// below 300 and ContentManager.isActivated(); a 200 without activation falls past 401 and
		// 402 to the generic error.
		if(rc == ContentManager.HTTP_ERROR_CODE) {
			showErrorDialog(R.string.activate_request_failure); 
		} else if(rc < 300 && ContentManager.isActivated()) {	
			Toast.makeText(mActivity, R.string.activate_success, Toast.LENGTH_SHORT).show();
            
			// Listeners are notified in the order they were added.
			for(ActivationDialogListener listener : mListeners) {
				listener.onActivationSuccess();
			}
		} else if(rc == 401) { 
			showErrorDialog(R.string.activate_unauthorized);
		} else if(rc == 402) {
			showErrorDialog(R.string.activate_payment_required);
		} else {
			showErrorDialog(R.string.activate_undefined_error);
		}
	}   

    @SuppressWarnings("deprecation")
	public void show() {  
        // Reuses the built dialog, so its fields keep what was typed.
        if(mDialog != null) {
            mDialog.show();
        } else {  
	    	LayoutInflater layoutInflater = mActivity.getLayoutInflater();
	        final View view = layoutInflater.inflate(R.layout.dialog_activation, null);
	
	        TextView textView = (TextView)view.findViewById(android.R.id.content); 
	        Spanned spanned = Html.fromHtml(
	        		mActivity.getResources().getString(R.string.activate_content));
	        // The HTML text gets clickable links through LinkMovementMethod, with trailing
	        // whitespace from the conversion trimmed.
	        textView.setText(TextUtils.trimTrailingWhitespace(spanned));
	        MovementMethod method = LinkMovementMethod.getInstance();
	        textView.setMovementMethod(method);
	        
	        TextView imeiView = (TextView) view.findViewById(R.id.imeisv);
	        final String imei = AppGlobals.getDeviceId(mActivity);
	        String imeiLabel = mActivity.getResources().getString(R.string.label_imei) +" "+ imei;
	        imeiView.setText(imeiLabel);
	            
	        final EditText viewUser = (EditText) view.findViewById(R.id.txt_username);		      
	        final EditText viewPass = (EditText) view.findViewById(R.id.txt_password);
	            
	        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);	        
	        builder
		        .setPositiveButton(mActivity.getResources().getString(R.string.button_buy), new DialogInterface.OnClickListener() {
		            // Left empty because the working handler is attached to the button after show.
		            public void onClick(DialogInterface dialog, int id) {
		            	
		            }
		        })	
		              
	            .setNegativeButton(mActivity.getResources().getString(R.string.button_activate), new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	String usr = viewUser.getText().toString();
	                	String pass = viewPass.getText().toString();

	                	// An empty user name or password shows the unauthorized message and
	                	// returns without calling activateApplication.
	                	if(usr.equals("") || pass.equals("")) {
	                		showErrorDialog(R.string.activate_unauthorized);
	                		return;
	                	}
	                        
	                    // The user name is committed synchronously to preferences and attached to
	                    // ACRA crash reports before the request starts; the password is not
	                    // stored.
	                    SharedPreferences.Editor ed = MainPrefs.getPrefs().edit();
	                    ed.putString(MainPrefs.KEY_MINGLI_ACCOUNT, usr);
	                    ed.commit();
	                    ACRA.getErrorReporter().putCustomData("mingli_account", usr);	  
	                        
	                    ContentManager.activateApplication(ActivationDialog.this.mActivity, usr, pass, ActivationDialog.this);
	                }
	            })
	   
	        .setCancelable(true)
	        .setTitle(mActivity.getResources().getString(R.string.activate_title))
	        .setView(view);
	        mDialog = builder.create();
	        mDialog.show();
	        
	        // getButton returns the button only once the dialog is shown, and replacing its click
	        // listener keeps the dialog open after Buy, unlike the default handler, which
	        // dismisses it.
	        Button buyButton = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            ContentManager.redirectToWebsite(ActivationDialog.this.mActivity);		            
				}
	        });
        }
    }
    
    private void showErrorDialog(int code) {
    	String message = mActivity.getResources().getString(code);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
        builder
            .setCancelable(false)
            .setNeutralButton(mActivity.getResources().getString(R.string.button_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	ActivationDialog.this.show();
                }
            })
            
        .setMessage(Html.fromHtml(message));
       
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Adds rather than replaces, so every added listener is called on success, and one added twice
     * is called twice.
     */
    public void setActivationDialogListener(ActivationDialogListener listener) {
    	mListeners.add(listener);
    }
    
    /**
     * Button that mirrors its pressed or focused state onto a sibling ImageView, found in the
     * parent by linkedImageViewId, and onto its own text color.
     */
    public static class ButtonImageHolder extends Button {
        protected int mDefaultStateImageId;
        protected int mPressedStateImageId;
        protected int mLinkedViewId;
        protected ImageView mImageView;

        public ButtonImageHolder(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(attrs);
        }

        protected void init(AttributeSet attrs) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingsButton);
            // Missing attributes fall back to resource id 0.
            mLinkedViewId = a.getResourceId(R.styleable.SettingsButton_linkedImageViewId, 0);
            mDefaultStateImageId = a.getResourceId(R.styleable.SettingsButton_defaultStateImageId, 0);
            mPressedStateImageId = a.getResourceId(R.styleable.SettingsButton_pressedStateImageId, 0);
            a.recycle();
        }

        @Override 
        protected void drawableStateChanged() {
            int[] state = getDrawableState();   
 
            super.drawableStateChanged(); 
            
            int imgId;
            int color;
            // A one-entry spec matches when the state contains that attribute, so pressed or
            // focused picks the pressed image with white text, and anything else the default image
            // with the energy_earth color.
            if (StateSet.stateSetMatches(new int[]{android.R.attr.state_pressed }, state)
            		|| (StateSet.stateSetMatches(new int[] {android.R.attr.state_focused }, state))){
            	imgId = mPressedStateImageId;
            	color = getResources().getColor(R.color.white);
            } else {                      
        		imgId = mDefaultStateImageId;
        		color = getResources().getColor(R.color.energy_earth);
            }  
      
            // Looked up once from the parent and cached, since the parent may not be set when the
            // constructor runs.
            if(mImageView == null) {
                mImageView = (ImageView)((View)getParent()).findViewById(mLinkedViewId);
            }
            
            mImageView.setImageResource(imgId);
            setTextColor(color);
        }
    }
}
