/*
 * Bottom-sheet dialog fragment that registers itself with PlugInCore when constructed and
 * dismisses itself once the session times out.
 */
package com.obrito.plugin;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SessionAwareBottomSheet extends BottomSheetDialogFragment implements EventListener {
	
	
	public SessionAwareBottomSheet() {
		PlugInCore.getInstance().dispatchEvent(this);
	}
	
	
	@Override
	public void onEvent2(EventListener.EventType2 event) {
		if(event == EventListener.EventType2.SESSION_TIMED_OUT) {
			// Allowing state loss lets the dismissal go through even after the fragment state has
			// been saved.
			dismissAllowingStateLoss();
		}
	}
	
}
