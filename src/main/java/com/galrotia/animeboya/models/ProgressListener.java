/*
 * Four callbacks for a task's start, success, error and finish.
 */
package com.galrotia.animeboya.models;

public interface ProgressListener {

    void onCompleted();

    void onError();

    void onFinished();

    void onStarted();

}
