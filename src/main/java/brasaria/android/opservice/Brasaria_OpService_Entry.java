/*
 * Builds the question form and posts the question, the contact text, the user and the reported
 * server and role to the "question" path. All of this happens when the send button is clicked. The
 * answer comes back on the UI thread, where it is shown in the form.
 */
package brasaria.android.opservice;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.view.Brasaria_Form;
import brasaria.tools.android.http.Brasaria_Go_Http;

/**
 * Customer service: the user's question goes to the SDK server with a way to reach the user.
 */
public class Brasaria_OpService_Entry {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static Brasaria_OpService_Entry mEntry = new Brasaria_OpService_Entry();

	private Brasaria_OpService_Entry() {
	}

	public static Brasaria_OpService_Entry getInstance() {
		return mEntry;
	}

	/**
	 * The question screen; whether the question was sent is shown, and the screen closes once it
	 * was.
	 */
	public void EnterServiceQuestion() {
		final Brasaria_Form form = new Brasaria_Form(Brasaria_Entry_Model.mActivity);
		form.setTitle(form.string("brasaria_service_title"));
		final EditText question = form.input("brasaria_service_question_hint", false);
		question.setSingleLine(false);
		final EditText contact = form.input("brasaria_service_contact_hint", false);
		form.button("brasaria_service_send", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
				// Before a login both token and user id are "", and the question is still sent.
				String[] user = Brasaria_Entry.user();
				Brasaria_Entry.postAsync("question", Brasaria_Go_Http.form(
						"token", user[0], "user_id", user[1],
						"role_id", model.roleId, "server_id", model.serverId,
						"question", Brasaria_Form.text(question),
						"contact", Brasaria_Form.text(contact)), new Brasaria_Entry.Answer() {
					@Override
					public void onAnswer(JSONObject res) {
						if (Brasaria_Entry.status(res) == 0) {
							form.tell(form.string("brasaria_service_sent"));
							form.dismiss();
						} else {
							// On failure the form stays open with its text, so the user can send
							// again.
							form.tell(form.string("brasaria_service_fail",
									Brasaria_Entry.status(res)));
						}
					}
				});
			}
		});
		form.show();
	}
}
