package com.wm.pkg.art.scheduler;

import com.wm.app.b2b.server.ThreadManager;
import com.wm.util.Cron;
import com.wm.util.CronJob;

class NotificationCron extends Cron {
    public static int minThreads = 2;
    public static int maxThreads = 5;

    static {
        String min = System.getProperty("watt.server.cronMinThreads", "2");
        String max = System.getProperty("watt.server.cronMaxThreads", "5");

        try {
            minThreads = Integer.parseInt(min);
            maxThreads = Integer.parseInt(max);
        } catch(Exception e) {
            maxThreads = 5;
            minThreads = 2;
        }
    }

    public NotificationCron() {
        super(minThreads, maxThreads, "Notification- Cron Daemon");
    }


    /**
     * Dispatches a CronJob to the task thread pool.
     *
     * @param job the CronJob to dispatch.
     */
    public void dispatch(CronJob job) {
        ThreadManager.runTarget(job.getTarget());
    }

    /**
     * Dispatches a CronJob to the task thread pool and reports it as launched.
     *
     * @param job the CronJob to dispatch.
     * @return always true
     */
    public boolean dispatchWithStatus(CronJob job) {
        dispatch(job);
        return true;
    }


    // Keeps the task list ordered by next run time.
    protected void addToSimpleTaskList(CronJob job) {
        CronJob cmp;
        synchronized (tasks) {
            for (int i = 0; i < tasks.size(); i++) {
                cmp = (CronJob)tasks.elementAt(i);
                if (job.getNextRun() < cmp.getNextRun()-10) {
                    tasks.insertElementAt(job,i);
                    if (i == 0)
                        interruptAndReschedule(null);
                    return;
                }
            }
            tasks.addElement(job);
            current.interrupt();
        }
    }
    

}
