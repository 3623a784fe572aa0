/*
 * Tells the tag operations to fetch all tags without reading the intent, and logs and swallows any
 * exception.
 */
package com.welbezo.service.core.commands.content;

import android.content.Intent;

import com.welbezo.service.core.ServiceDependencyInit;
import com.welbezo.service.core.commands.Command;
import com.welbezo.service.logging.Log;

public class GetTagsCommand implements Command {
	private ServiceDependencyInit serviceDependencyInit;
	
	public GetTagsCommand(ServiceDependencyInit serviceDependencyInit) {
		this.serviceDependencyInit = serviceDependencyInit;
	}

	@Override
	public void execute(Intent intent) {
		try{
			Log.i("SDKFlow", "Command get tags", serviceDependencyInit.getContext());

			// Nothing is returned to this command or stored by it, so any result stays with the
			// tag operations.
			serviceDependencyInit.getTagOperations().getAllTags();
		}catch(Exception e){
			Log.e("SDKFlow", "Command get tags: " + e.getMessage(), e);
		}
	}

}
