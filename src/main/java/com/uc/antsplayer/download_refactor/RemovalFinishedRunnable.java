/*
 * Runs on the worker as the last step of removal. It drops each removed id from the manager's task
 * map and then reports onTasksRemoved with success true and the requested ids.
 */
package com.uc.antsplayer.download_refactor;

class RemovalFinishedRunnable implements Runnable {

    final TaskRemovalRunnable taskRemoval;


    RemovalFinishedRunnable(TaskRemovalRunnable taskRemoval) {
        this.taskRemoval = taskRemoval;
    }


    @Override
    public void run() {
        this.taskRemoval.manager.assertOnLooperThree();

        for (int index = 0; index < this.taskRemoval.taskIds.length; ++index) {
            this.taskRemoval.manager.tasks.remove(this.taskRemoval.taskIds[index]);
        }

        this.taskRemoval.manager.onTasksRemoved(true, this.taskRemoval.taskIds);
    }
}
