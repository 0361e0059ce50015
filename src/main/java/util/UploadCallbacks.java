/*
 * Receives upload events: progress as an integer percentage, an error signal and a completion
 * signal.
 */
package util;

public interface UploadCallbacks {
    void onProgressUpdate(int percentage);

    void onError();

    void onFinish();
}
