/*
 * Asks for a backup path and, when given a list of targets, lets the user pick one of them. The
 * confirmed choice goes to an OnBackupConfirmListener. Every constructor runs buildDialog, which
 * inflates the layout and creates the ButtonDialog. It then either shows the target list or hides
 * it and pre-checks set-as-default. The selection lives in selectedIndex: it is seeded from the
 * stored backup path in AppSettings, changed by row taps, and turned into selectedTarget when OK
 * is pressed.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileEntry;
import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

public class NetDiskBackupDialog
{
	/**
	 * Index into targets of the chosen row. It stays 0 when the stored path matches no entry.
	 */
	private int selectedIndex = 0;
	private ButtonDialog dialog;
	private EditText inputField;
	private Context context;
	private OnBackupConfirmListener backupListener;
	private ListView backupList;
	private List<FileEntry> targets;
	private BackupChoiceAdapter adapter;
	/**
	 * Stays null when there are no targets, so onConfirm then receives a null target.
	 */
	private FileEntry selectedTarget;
	private CheckBox setAsDefaultBox;
	
	public interface OnBackupConfirmListener
	{
		void onConfirm(String path, FileEntry target, boolean setAsDefault);
	}

	/**
	 * Leaves targets null, so buildDialog takes the path without a list.
	 */
	private NetDiskBackupDialog(Context context)
	{
		this.context = context;		
		buildDialog();
	}
	
	public NetDiskBackupDialog(Context context, String title, String text, List<FileEntry> choices)
	{
		this.context = context;
		// targets must be set before buildDialog runs, because buildDialog reads it to decide
		// whether to show the list.
		this.targets = choices;
		buildDialog();
		setTitle(title);
		setInputText(text);
		// With the default box hidden, the OK handler accepts an empty path.
		setAsDefaultBox.setVisibility(View.GONE);
	}
	
	
	public NetDiskBackupDialog(Context context, String title, String path) {
		this(context,title,path,true);
	}
	
	public NetDiskBackupDialog(Context context, String title, String path,boolean defaultVisible)
	{
		this(context);
		setTitle(title);
		setInputText(path);
		setAsDefaultBox.setVisibility(defaultVisible?View.VISIBLE:View.GONE);
	}

	private void buildDialog()
	{
		LinearLayout view = (LinearLayout) ThemedInflater.from(context).inflate(R.layout.dialog_net_disk_backup, null);
		inputField = (EditText) view.findViewById(R.id.input);
		dialog = new ButtonDialog.AlertDialogBuilder(context).setContentView(view)
		.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				String path = inputField.getEditableText().toString();
				
				// An empty path is refused only while the default box is visible. The handler
				// shows a toast and returns without dismissing or notifying the listener.
				if (path.equals("")  && setAsDefaultBox.getVisibility() != View.GONE)
				{
					ToastUtils.show(context, R.string.pcs_bckup_path_empty, Toast.LENGTH_SHORT);
					return;
				}

				dialog.dismiss();
				if (backupListener != null)
				{
					if (targets != null && targets.size() > 0)
					{
						// Reads selectedIndex at confirm time, so the last tapped row wins.
						selectedTarget = targets.get(selectedIndex);
					}
					// With no listener set, OK only closes the dialog.
					backupListener.onConfirm(path, selectedTarget, setAsDefaultBox.isChecked());
				}
			}
		}).setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		}).create();
		
		backupList = (ListView) view.findViewById(R.id.net_disk_backup_list);
		TextView tipsView = (TextView) view.findViewById(R.id.net_disk_backup_tips);
		tipsView.setText(context.getResources().getString(R.string.net_disk_backup_choose));		
		setAsDefaultBox = (CheckBox) view.findViewById(R.id.setAsDefault);
		if (targets != null && targets.size() > 0)
		{
			selectCurrentTarget();
			setupList();
			backupList.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.VISIBLE);
		}
		else
		{
			backupList.setVisibility(View.GONE);
			tipsView.setVisibility(View.GONE);
			// Without a list, the default box starts checked.
			setAsDefaultBox.setChecked(true);
		}
	}
	
	private void selectCurrentTarget()
	{
		String current = AppSettings.getInstance().getNetDiskBackupPath();
		// The first matching path wins. For example, a stored path equal to the third entry's path
		// sets selectedIndex to 2.
		for (int i = 0; i < targets.size(); i++)
		{
			if (targets.get(i).getPath().equals(current))
			{
				selectedIndex = i;
				break;
			}
		}
		
	}
	
	private void setupList()
	{
		adapter = new BackupChoiceAdapter(context);
		backupList.setAdapter(adapter);
		backupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				selectedIndex = position;
				// Redraws the rows so that only the tapped position shows the pressed checkbox
				// icon.
				adapter.notifyDataSetChanged();
			}
		});

		int height = 0;
		int count = targets.size();
		int eachHeight = measureItemHeight();
		
		// More than three targets show three and a half rows, so the partly visible row hints at
		// scrolling; 48px rows give 168px. Three or fewer fit exactly, so two 48px rows give 96px.
		if (count > 3) {
			height = (int)(eachHeight * 3.5f);
		} else {
			height = count * eachHeight;
		}
		
		ViewGroup.LayoutParams params = backupList.getLayoutParams();
		// If the list has no layout params yet, the computed height is not applied.
		if (params != null) {
			params.height = height;
		}
	}
	
	private int measureItemHeight() {
		// Measures one unattached item with unspecified specs to get its natural height.
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_netdisk_backup_choose, null, false);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		itemView.measure(widthMeasureSpec, heightMeasureSpec);
		return itemView.getMeasuredHeight();
	}
	
	private class BackupChoiceAdapter extends BaseAdapter
	{
		
		private Context context;

		private BackupChoiceAdapter(Context context)
		{
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			return targets.size();
		}

		@Override
		public Object getItem(int position)
		{
			return targets.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0, because selection is tracked by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_netdisk_backup_choose, null, false);
				holder = new ItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.net_disk_backup_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.net_disk_backup_icon); 
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
			}
			
			
			FileEntry entry = targets.get(position);
			// Each row shows a fixed prefix before the entry's name.
			holder.nameView.setText("GDrive:" + entry.getName());
			
			if (position == selectedIndex)
			{
				holder.iconView.setImageResource(R.drawable.btn_checkbox_pressed);
			}
			else
			{
				holder.iconView.setImageResource(R.drawable.btn_checkbox_normal);
			}
			
			return convertView;
		}
		
		private class ItemHolder
		{
			TextView nameView;
			ImageView iconView;
		}		
	}
	
	public void setInputText(String text)
	{
		if (inputField != null)
		{
			inputField.setText(text);
			inputField.selectAll();
		}
	}

	public void setTitle(String title)
	{
		dialog.setTitle(title);
	}

	public void setListener(OnBackupConfirmListener listener)
	{
		this.backupListener = listener;
	}

	public void show()
	{
		dialog.show();
	}
	
}
