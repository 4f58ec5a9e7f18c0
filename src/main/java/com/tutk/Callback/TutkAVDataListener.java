/*
 * Callback contract delivering received video and audio data as byte arrays with lengths.
 */
package com.tutk.Callback;

public interface TutkAVDataListener {
    void onVideoDataReceived(byte[] data, int length);
    void onAudioDataReceived(byte[] data, int length);
}
