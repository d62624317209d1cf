/*
 * Shows a dialog for writing a comment. The name and email fields start from the values saved in
 * AppPreferences, and the Post button checks all fields before anything is passed on. On valid
 * input it saves name and email for next time, closes the dialog and hands the three values to the
 * host activity. That activity must implement OnCommentSubmitListener, or attaching the fragment
 * fails. The dialog itself sends nothing over the network.
 */
package com.norvivex.skincare.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norvivex.skincare.b.AppPreferences;
import com.norvivex.skincare.e.AppUtils;
import com.rakoon.skincare.R;

public class AddCommentDialogFragment extends DialogFragment {

    private EditText authorNameInput;
    private EditText authorEmailInput;
    private EditText contentInput;
    private AppPreferences userPrefs;
    private OnCommentSubmitListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Dialog_NoTitle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_add_comment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        // Builder buttons close the dialog after any click, even with a null handler, so the
        // positive button's click handler is swapped out in onShow instead.
        builder.setTitle(getActivity().getString(R.string.dialog_comment_title))
                .setPositiveButton(getActivity().getString(R.string.action_post), null)
                .setNegativeButton(getActivity().getString(android.R.string.cancel), null);

        userPrefs = new AppPreferences(getContext());

        authorNameInput = view.findViewById(R.id.author_name);
        authorEmailInput = view.findViewById(R.id.author_email);
        contentInput = view.findViewById(R.id.content);

        authorEmailInput.setText(userPrefs.getAuthorEmail());
        authorNameInput.setText(userPrefs.getAuthorName());

        final AlertDialog dialog = builder.create();
        // The dialog's buttons exist only once it is shown, so getButton has to run in onShow
        // rather than right after create.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // the positive button validates before closing the dialog
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        submitComment();
                    }
                });
            }
        });

        return dialog;
    }

    private void submitComment() {
        String author = authorNameInput.getText().toString();
        String email = authorEmailInput.getText().toString();
        String content = contentInput.getText().toString();

        // Fields are checked in the order name, email, content. The first one that fails gets an
        // error and the method returns, so the dialog stays open.
        if (TextUtils.isEmpty(author)) {
            authorNameInput.setError(getString(R.string.required));
            return;
        }

        if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
            authorEmailInput.setError(getString(R.string.required));
            return;
        }

        if (TextUtils.isEmpty(content)) {
            contentInput.setError(getString(R.string.required));
            return;
        }

        // Only the content is cleared; name and email stay in their fields and are also stored for
        // the next dialog.
        contentInput.setText("");
        userPrefs.setAuthorEmail(email);
        userPrefs.setAuthorName(author);
        dismiss();

        listener.onCommentSubmitted(email, author, content);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the host activity can be the listener; any other context throws here, before
        // onCreateDialog runs.
        if (context instanceof OnCommentSubmitListener) {
            listener = (OnCommentSubmitListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment does not keep a reference to the detached activity.
        listener = null;
    }

    public interface OnCommentSubmitListener {
        void onCommentSubmitted(String authorEmail, String authorName, String content);
    }
}
