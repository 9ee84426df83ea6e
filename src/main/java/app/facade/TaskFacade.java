/*
 * Triggers the TaskProvider's launch, game and resume runs by looking up the provider from the
 * ServiceLocator on each call, doing nothing when none is registered. The three methods are
 * independent, and nothing here enforces an order among them.
 */
package app.facade;

import com.common.route.task.TaskProvider;

import router.ServiceLocator;

/**
 * 外观模式
 */
public class TaskFacade {

    public static void executeLaunch() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeLaunch();
        }

    }


    public static void executeGame() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeGame();
        }

    }


    public static void executeResume() {
        TaskProvider provider = ServiceLocator.getInstance().getProvider(TaskProvider.class);
        if (provider != null) {
            provider.executeResume();
        }
    }



}
