/*
 * Intercepts ARouter navigation: the group-creation path is stopped and replaced by launching the
 * member picker in selection mode, while every other path continues unchanged. init stores the
 * context that process uses to launch the picker.
 */
package com.welretra.radella.ui.chat;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.welretra.radella.ui.members.IntentLauncher;
import com.welretra.radella.ui.members.MembersPickerActivity;

@com.alibaba.android.arouter.facade.annotation.Interceptor(priority = 1)
public class QunCreatingInterceptor implements IInterceptor {
	Context context;

	@Override
	public void process(Postcard postcard, InterceptorCallback callback) {
		// Group creation starts with picking members, so the original route is interrupted
		if (postcard.getPath().equals("/chat/group/create")) {
			MembersPickerActivity.startForSelection(IntentLauncher.forContext(context), true, null);
			callback.onInterrupt(null);
		}
		else {
			callback.onContinue(postcard);
		}
	}

	@Override
	public void init(Context context) {
		this.context = context;
	}

}
