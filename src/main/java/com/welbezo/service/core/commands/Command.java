package com.welbezo.service.core.commands;

import android.content.Intent;

/**
 * Command design pattern interface is used for all SDK to service commands.
 */
public interface Command {

    /**
     * Runs the command using the intent that selected it; each implementation reads only its own
     * extra keys.
     */
    void execute(Intent intent);
}
