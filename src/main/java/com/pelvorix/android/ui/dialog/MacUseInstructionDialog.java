/*
 * Shows a three-section instruction dialog whose text comes from one string resource split on '#'.
 * The constructor inflates the layout and finds its text views, then wraps them in a single-button
 * ButtonDialog. It then fills the sections with plain, bold and link-styled pieces, and the link
 * piece calls LinkOpener when tapped. show displays the dialog and logs a statistics event tagged
 * with the from value given to the constructor.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.LinkOpener;
import com.file.es.explorer.cleaner.manager.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MacUseInstructionDialog {

	private View contentView;
	private TextView point1Title;
	private TextView point2Title;
	private TextView point3Title;
	private TextView content1;
	private TextView content2;
	private TextView content3;
	private TextView item1;
	private TextView item2;
	private TextView item3;
	private TextView item4;
	private ButtonDialog dialog;
	private Context context;
	/**
	 * Pieces of the split text, in order: 0 to 4 fill the first section, 5 the second, and 6 to 9
	 * the four items. Pieces 10 and an optional 11 surround the email link in the third section.
	 */
	private String[] instructionParts;
	private String from;

	public MacUseInstructionDialog(Context context,String from) {
		this.context = context;
		this.from = from;
		findViews();
		// The order matters: findViews creates contentView, which buildDialog needs, and only then
		// does fillContent style the text.
		buildDialog();
		fillContent(); 
	}
	
	private void fillContent()
	{
		String instructionText = context.getString(R.string.mac_use_instruction_content);
		instructionParts = instructionText.split("#");		
		String email = context.getString(R.string.email);

		
		// With fewer than 11 pieces, every section keeps its layout text and the margin
		// adjustments below are skipped too.
		if (instructionParts.length < 11) {
			return;
		}
		// The text is cleared first so that append can build the section from styled pieces, and
		// append keeps each piece's spans.
		content1.setText("");
		content1.append(instructionParts[0]);
		content1.append(boldSpan(instructionParts[1]));
		content1.append(instructionParts[2]);
		content1.append(boldSpan(instructionParts[3]));
		content1.append(boldSpan(instructionParts[4]));
		content2.setText(instructionParts[5]);
		item1.setText(instructionParts[6]);
		item2.setText(instructionParts[7]);
		item3.setText(instructionParts[8]);
		item4.setText(instructionParts[9]);
		content3.setText("");
		content3.append(instructionParts[10]);
		content3.append(linkSpan(email));
		
		// A twelfth piece, when present, is text that follows the email link. Any pieces past
		// index 11 are ignored.
		if (instructionParts.length >= 12) {
			content3.append(instructionParts[11]);
		}
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		content3.setMovementMethod(LinkMovementMethod.getInstance());
		
		alignBelow(point1Title,content1);
		alignBelow(point2Title,content2);
		alignBelow(point3Title,content3);
	}

	/**
	 * ClickableSpan's own onClick(View) also satisfies View.OnClickListener, so one method serves
	 * both.
	 */
	private class EmailLinkSpan extends ClickableSpan implements View.OnClickListener {

		@Override
		public void onClick(View widget) {
			LinkOpener.open(context);
		}
	}
	
	private void findViews() {
		contentView = LayoutInflater.from(context).inflate(R.layout.mac_use_instruction,null);
		point1Title = (TextView) contentView.findViewById(R.id.text_point_1);
		point2Title = (TextView) contentView.findViewById(R.id.text_point_2);
		point3Title = (TextView) contentView.findViewById(R.id.text_point_3);
		
		content1 = (TextView) contentView.findViewById(R.id.text_content_1);
		content2 = (TextView) contentView.findViewById(R.id.text_content_2);
		content3 = (TextView) contentView.findViewById(R.id.text_content_3);
		
		item1 = (TextView) contentView.findViewById(R.id.text_item_1);
		item2 = (TextView) contentView.findViewById(R.id.text_item_2);
		item3 = (TextView) contentView.findViewById(R.id.text_item_3);
		item4 = (TextView) contentView.findViewById(R.id.text_item_4);
		
	}
	
	private void buildDialog() {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		dialog = new ButtonDialog.AlertDialogBuilder(context)
                .setContentView(contentView)
                .setSingleButton(R.string.confirm_ok, listener)
                .setTitle(R.string.mac_use_instruction_title)
                .create();
	}
	
	public void show() {
		// Because of this guard, calls made while the dialog is visible neither reopen it nor log
		// again.
		if (!dialog.isShowing()) {
			dialog.show();
			reportShown();
		}
	}
	
	private void reportShown() {
		JSONObject params = new JSONObject();
		try {
			params.put("from",from);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The event is logged even if building params failed.
		StatisticsManager.getInstance().logEvent("SMB2_machelp_dialog_show", params);
	}
	
	/**
	 * Gives target a top margin of half of reference's line height, for example 20px for a 40px
	 * line. The size comes from target's current params, and any other margins are replaced with
	 * 0.
	 */
	public void alignBelow(TextView target, TextView reference) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(target.getLayoutParams());
		params.setMargins(0, (int) (0.5 * reference.getLineHeight()), 0, 0);
		target.setLayoutParams(params);
	}

	private SpannableString boldSpan(String origin) {
		SpannableString string = new SpannableString(origin);
		// Two spans cover the whole text: a bold style and a named font family.
		string.setSpan(new StyleSpan(Typeface.BOLD), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		string.setSpan(new TypefaceSpan("Roboto Medium"), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}
	
	private SpannableString linkSpan(String origin) {
		SpannableString string = new SpannableString(origin);
		string.setSpan(new UnderlineSpan(), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The underline is drawn by its own span, while the clickable span handles taps.
		string.setSpan(new EmailLinkSpan(), 0, origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return string;
	}
	
	
}
