/*
 * Stand-in for an outside sound recorder screen: records AMR with MediaRecorder, plays it back and
 * saves it with the app's RecordSaveDialog.
 */
package net.micode.soundrecorder;

import android.app.Activity;

public class SoundRecorder extends Activity {
}
