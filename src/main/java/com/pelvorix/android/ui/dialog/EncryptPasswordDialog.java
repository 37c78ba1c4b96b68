/*
 * Collects a password in one of two modes, chosen by the constructor flag. In create mode it shows
 * a confirm field, a filename-encryption option and an optional email field. In the other mode it
 * hides those, shows a no-password option and, when opened from a FileExplorerActivity at certain
 * paths, logs a statistics event. The OK button starts disabled, and text watchers enable it only
 * for a non-empty password that, in create mode, matches the confirmation. Subclasses override
 * onPositiveClick and onNegativeClick and read the result through the getters.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;

import com.pelvorix.android.pop.AppSettings2;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.PathUtils;
import com.file.es.explorer.cleaner.manager.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptPasswordDialog extends ButtonDialog
{
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private CheckBox encryptFilenameBox;
	private CheckBox noPasswordBox;
	/**
	 * Holds the create-mode flag. Listeners read it to decide whether confirmPasswordInput exists.
	 */
	private boolean creating;
	private CheckBox emailCheckBox;
	private EditText emailInput;
	
	public EncryptPasswordDialog(Context context, boolean create)
	{
		super(context);
		this.creating = create;
		View view = ThemedInflater.from(context).inflate(R.layout.encrypt_password_dialog, null);
		
		
		if (create == false) {
			
			
			// Logs only when the host is a FileExplorerActivity and the current path is an SD card
			// or library path. Any other path leaves from empty, and no event is sent.
			if(context != null && context instanceof FileExplorerActivity)
			{
				FileExplorerActivity activity = (FileExplorerActivity) context;
				String from = "";
				String currentPath = activity.getCurrentPath();
				if(PathUtils.isSdCardPath(currentPath))
					from = "sd";
				else if(PathUtils.isLibraryPath(currentPath))
					from = "lib";
				
				JSONObject params = new JSONObject();
				try {
					if(!TextUtils.isEmpty(from))
					{
						params.put("from", from);
						params.put("filetype", "eslock");
						StatisticsManager.getInstance().logEvent("sd", params);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}

		this.passwordInput = (EditText) view.findViewById(R.id.etPassword);
		TableRow confirmPasswordRow = (TableRow) view.findViewById(R.id.confirmEtPasswordRow);
		// confirmPasswordInput is assigned only in create mode and stays null otherwise, so every
		// later use of it is guarded by creating.
		if (create == true)
			this.confirmPasswordInput = (EditText) view.findViewById(R.id.confirmEtPassword);
		TableRow encryptFilenameRow = (TableRow) view.findViewById(R.id.cbxEncryptFilenameRow);
		encryptFilenameBox = (CheckBox) view.findViewById(R.id.cbxEncryptFilename);
		TableRow noPasswordRow = (TableRow) view.findViewById(R.id.cbxAgainEncryptNoPasswordRow);
		noPasswordBox = (CheckBox) view.findViewById(R.id.cbxAgainEncryptNoPassword);
		TableRow emailRow = (TableRow) view.findViewById(R.id.email_row);
		
		if (create == true)
		{
			confirmPasswordRow.setVisibility(View.VISIBLE);
			encryptFilenameRow.setVisibility(View.VISIBLE);
			noPasswordRow.setVisibility(View.GONE);
			emailRow.setVisibility(View.VISIBLE);
		}
		else
		{
			confirmPasswordRow.setVisibility(View.GONE);
			encryptFilenameRow.setVisibility(View.GONE);
			noPasswordRow.setVisibility(View.VISIBLE);
			emailRow.setVisibility(View.GONE);
			// The remember-password prompt row is hidden in the non-create mode; in create mode it
			// is left as the layout defines it.
			view.findViewById(R.id.rememberPasswordPromptRow).setVisibility(View.GONE);
		}
		
		// The layout's original input type is captured once, so unchecking show-password can
		// restore the masked type.
		final int inputType = this.passwordInput.getInputType();
		CheckBox showPasswordBox = (CheckBox) view.findViewById(R.id.cbxShowPassword);
		showPasswordBox.setVisibility(View.VISIBLE);
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (creating)
						confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				else
				{
					passwordInput.setInputType(inputType);
					if (creating)
						confirmPasswordInput.setInputType(inputType);
				}
				// Moves the cursor to the end of each field after the input type changes, for
				// example to index 5 for a five-character password.
				passwordInput.setSelection(passwordInput.getText().length());
				if (creating)
					confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
			}
		});

		passwordInput.setHint("");
		this.setContentView(view);
		// The OK button, the Cancel button and cancelling with back all route to the overridable
		// hooks, so Cancel and back behave the same for subclasses.
		this.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.confirm_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EncryptPasswordDialog.this.onPositiveClick();
			}
		});
		this.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.confirm_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EncryptPasswordDialog.this.onNegativeClick();
			}
		});
		this.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				EncryptPasswordDialog.this.onNegativeClick();
			}
		});
		// confirmButton is inherited from ButtonDialog. It starts disabled, so an empty password
		// cannot be confirmed.
		confirmButton.setTextColor(context.getResources().getColorStateList(R.color.color_button_dialog));
		confirmButton.setEnabled(false);
		this.passwordInput.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Example in create mode: with password abc and confirmation ab, the button stays
				// disabled. Typing c into the confirm field then enables it through the other
				// watcher.
				if (getPassword().length() == 0)
				{
					confirmButton.setEnabled(false);
				}
				else
				{
					if (creating) {
						if (!getPassword().equals(getConfirmPassword()))
						{
							confirmButton.setEnabled(false);
						}
						else
						{
							confirmButton.setEnabled(true);
						}
					}
					else
					{
						confirmButton.setEnabled(true);
					}
				} 
			}
		});
		
		if (creating)
		{
			confirmPasswordInput.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					
					
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					// Mirrors the password watcher, so whichever field changed last decides the
					// button state. An empty confirmation always disables the button.
					if (getConfirmPassword().length() == 0)
					{
						confirmButton.setEnabled(false);
					}
					else
					{
						if (!getPassword().equals(getConfirmPassword()))
						{
							confirmButton.setEnabled(false);
						}
						else
						{
							confirmButton.setEnabled(true);
						}
					}
				}
			});
		}
		
		emailCheckBox = (CheckBox) view.findViewById(R.id.checkbox_email);
		emailInput = (EditText) view.findViewById(R.id.input_email);
		String savedEmail = AppSettings2.getInstance().getEmail();
		if (savedEmail != null) {
			emailInput.setText(savedEmail);
		}
		emailInput.setSelectAllOnFocus(true);
		// The email field is editable only while its checkbox is checked. Its starting state
		// follows the checkbox's layout default.
		emailInput.setEnabled(emailCheckBox.isChecked());
		emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				emailInput.setEnabled(isChecked);
			}
		});
		
		
		setTitle(R.string.lbl_input_password);
		this.requestInputMethod();
	}

	/**
	 * Empty hook for subclasses, called from the OK button.
	 */
	protected void onPositiveClick()
	{

	}

	/**
	 * Empty hook for subclasses, called from both the Cancel button and cancellation.
	 */
	protected void onNegativeClick()
	{

	}
	
	

	public String getPassword()
	{
		return passwordInput.getText().toString();
	}
	
	/**
	 * Usable only in create mode, because confirmPasswordInput is null otherwise.
	 */
	public String getConfirmPassword()
	{
		return confirmPasswordInput.getText().toString();
	}

	public boolean isEncryptFilename()
	{
		return encryptFilenameBox.isChecked();
	}
	
	public boolean isNoPasswordChecked()
	{
		return noPasswordBox.isChecked();
	}

	/**
	 * Returns null when the email box is unchecked or the field is empty. Otherwise it returns the
	 * text as typed, with no format check.
	 */
	public String getEmail()
	{
		if (isEmailChecked() == false) {
			return null;
		}
		if (emailInput.getEditableText() == null) {
			return null;
		}
		if (emailInput.getEditableText().toString().isEmpty()) {
			return null;
		}
		return emailInput.getEditableText().toString();
	}

	private boolean isEmailChecked() {
		return emailCheckBox.isChecked();
	}

	@Override
	public void dismiss() {
		// The email is saved after the window is dismissed. A null from getEmail skips saving, so
		// a blank entry never overwrites a stored address.
		super.dismiss();
		if (isEmailChecked() == true) {
			if (getEmail() != null) {
				AppSettings2.getInstance().setEmail(getEmail()); //save the email address	
			}
		}
	}
}
