/*
 * A vertical cell for one support message. Each constructor inflates the message cell layout into
 * the cell itself and keeps references to its children. refreshUI then chooses the bubble
 * background, renders the text as HTML with clickable links, toggles the attachment area and
 * writes an author and date line. A message with null text makes the cell invisible, so it keeps
 * its space.
 */
package com.obvizo.mygoodbarber.appdetails.support.views;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SupportMessage;
import com.obvizo.mygoodbarber.common.utils.UiUtils;

/**
 * The message cell that contains a message in the support message list
 * 
 */
public class SupportMessageListCell extends LinearLayout {

	/**
	 * Looked up once in inflateUI and reused on every refreshUI call.
	 */
	ViewGroup bubble, attachment;
	TextView messageView, infoView;

	public SupportMessageListCell(Context context) {
		super(context);
		inflateUI();
	}

	public SupportMessageListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateUI();
	}

	public SupportMessageListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		inflateUI();
	}

	/**
	 * Binds all children views
	 */
	private void inflateUI() {
		setOrientation(LinearLayout.VERTICAL);
		final LayoutInflater layoutInflater = LayoutInflater
				.from(getContext());
		// Attaching to this cell makes the layout's views its children, so the findViewById calls
		// below find them.
		layoutInflater.inflate(R.layout.mygb_support_message_cell, this, true);

		bubble = findViewById(R.id.bubble);
		attachment = findViewById(R.id.attachment_container);
		messageView = findViewById(R.id.message_view);
		infoView = findViewById(R.id.info_view);
		// Children cannot take focus.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * Sets all properties to the different views
	 */
	public void refreshUI(SupportMessage message, LoginInfo user) {
		if (message.getMessage() != null) {
			setVisibility(View.VISIBLE);

			// The id user "0" gets the gray bubble and any other id the pale blue one; the name
			// check below uses getIdPersonne instead.
			if (!message.getIdUser().equals("0")) {
				bubble.setBackgroundResource(R.drawable.mygb_message_baloon_paleblue);

			} else {
				bubble.setBackgroundResource(R.drawable.mygb_message_baloon_gray);

			}

			// The raw text goes through UiUtils.transformMessageToHtml and is then parsed by
			// Html.fromHtml.
			messageView.setText(Html.fromHtml(UiUtils
					.transformMessageToHtml(message.getMessage())));

			// The auto-link mask together with LinkMovementMethod makes detected links in the text
			// tappable.
			messageView.setAutoLinkMask(Linkify.ALL);
			messageView.setMovementMethod(LinkMovementMethod.getInstance());

			if (message.getAttachement() != null) {
				attachment.setVisibility(View.VISIBLE);
			} else {
				attachment.setVisibility(View.GONE);
			}

			String messageDate = message.getDate();
			String idPerson;

			// If message idPersonne is 0, the message is shown as the user's
			if (message.getIdPersonne().equals("0")) {

				// If full name is empty, we display the login
				// else, we display full name
				idPerson = user.getFullname().equals("") ? user.getLogin()
						: user.getFullname();

				infoView.setGravity(Gravity.RIGHT);
			} else {
				idPerson = message.getIdPersonne();
				infoView.setGravity(Gravity.LEFT);
			}

			// The line reads "<name> - <long date> <at_hour text> <hour>", all built from the one
			// date string.
			infoView.setText(idPerson + " - "
					+ UiUtils.toLocalLongDate(messageDate, getContext()) + " "
					+ getContext().getResources().getString(R.string.at_hour)
					+ " "
					+ UiUtils.toLocalHour(messageDate, getContext()));
			setFocusable(false);
		} else {
			// INVISIBLE rather than GONE, so the row keeps its height.
			setVisibility(View.INVISIBLE);
		}
	}
}
