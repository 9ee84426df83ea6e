package com.common.route.task;

/**
 * Route contract of the task module (TaskFacade).
 */
public interface TaskProvider {

    void executeLaunch();

    void executeGame();

    void executeResume();
}
