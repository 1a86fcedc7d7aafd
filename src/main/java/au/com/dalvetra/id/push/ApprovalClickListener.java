package au.com.dalvetra.id.push;

import android.view.View;

import q3.k_2;

/**
 * One listener class serves both buttons. Mode 0 approves and any other mode denies.
 */
public final class ApprovalClickListener implements View.OnClickListener {
    public final int mode;
    public final ApprovalActivity activity;
    public final String nonce;
    public final k_2 handler;

    public ApprovalClickListener(ApprovalActivity approvalActivity, String nonce, k_2 handler, int mode) {
        this.mode = mode;
        this.activity = approvalActivity;
        this.nonce = nonce;
        this.handler = handler;
    }

    @Override
    public final void onClick(View view) {
        // Every mode other than 0 falls to deny, so an unexpected value never approves.
        switch (this.mode) {
            case 0:
                String approveNonce = this.nonce;
                k_2 approveHandler = this.handler;
                ApprovalActivity.onApproveClick(this.activity, approveNonce, approveHandler, view);
                return;
            default:
                String denyNonce = this.nonce;
                k_2 denyHandler = this.handler;
                ApprovalActivity.onDenyClick(this.activity, denyNonce, denyHandler, view);
                return;
        }
    }
}
