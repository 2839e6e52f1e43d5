/* Stand-in for Baidu voice recognition's DialogRecognitionListener (not served by any registry): gets the
   recognition results, a Bundle whose "results_recognition" entry is an ArrayList<String>, best first. */
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {

    void onResults(Bundle results);
}
