/*
 * Close button handler: removes the panel's views, then tells the panel's listener it was
 * dismissed.
 */
package jp.co.talrovo.kineticlib;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final UpdatePanel owner;

	CloseClickListener(UpdatePanel owner) {
		this.owner = owner;
	}

	@Override
    public void onClick(View v){
        owner.dismiss();
        owner.listener.onDismiss();
    }

}
