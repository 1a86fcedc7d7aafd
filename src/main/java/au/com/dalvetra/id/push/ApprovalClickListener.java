/*
 * Forwards a button click to ApprovalActivity. Each button gets its own listener, with a mode that
 * picks approve or deny, the request nonce, and a holder for the code field.
 */
package au.com.dalvetra.id.push;

import android.view.View;

import android.widget.EditText;

import kotlin.jvm.internal.Ref;

public final class ApprovalClickListener implements View.OnClickListener {
    public final int mode;
    public final ApprovalActivity activity;
    public final String nonce;
    public final Ref.ObjectRef<EditText> codeField;

    public ApprovalClickListener(ApprovalActivity approvalActivity, String nonce, Ref.ObjectRef<EditText> codeField, int mode) {
        this.mode = mode;
        this.activity = approvalActivity;
        this.nonce = nonce;
        this.codeField = codeField;
    }

    @Override
    public final void onClick(View view) {
        // Mode 0 approves; every other value, not only 1, denies.
        switch (this.mode) {
            case 0:
                this.activity.onApproveClick(this.nonce, this.codeField);
                return;
            default:
                this.activity.onDenyClick(this.nonce, this.codeField);
                return;
        }
    }
}
