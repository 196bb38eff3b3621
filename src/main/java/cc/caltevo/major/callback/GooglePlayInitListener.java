/*
 * Reports through one boolean callback whether Google Play initialisation succeeded.
 */
package cc.caltevo.major.callback;

public interface GooglePlayInitListener {
    void initCallback(boolean initSuccess);
}
