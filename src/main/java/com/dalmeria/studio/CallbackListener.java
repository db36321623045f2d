package com.dalmeria.studio;

/** Listener handed to a synchronization run */
public interface CallbackListener {
}
