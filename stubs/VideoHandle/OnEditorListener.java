// Stand-in for EpMedia's listener (not served here); progress is a fraction, 0 to 1.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
