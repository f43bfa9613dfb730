/*
 * Holds one eagerly created, process-wide thread pool that callers reach through getInstance to
 * run background work.
 */
package com.talrarex.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private int corePoolSize = 3;//核心池的大小 同时执行的线程数
    private int maximumPoolSize;//线程池最大线程数
    private long keepAliveTime = 1;//表示线程没有任务执行时最多保持多久时间
    private TimeUnit unit = TimeUnit.HOURS;//时间单位
    private ThreadPoolExecutor executor;//线程池执行器
    private static ThreadPoolManager mInstance = new ThreadPoolManager();//单例
    //构造函数
    private ThreadPoolManager(){
        //知道CPU数量
        corePoolSize = Runtime.getRuntime().availableProcessors()*2 + 1;
        maximumPoolSize = corePoolSize;
        /**
         * 第六个参数thread factory 创建线程的方式
         * Executors为线程池提供一个工厂 一般为默认
         * 第七个参数 拒绝策略 抛出异常
         */
        executor = new ThreadPoolExecutor(corePoolSize,maximumPoolSize,keepAliveTime,unit,new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }
    //让外界得到线程池管理器对象
    public static ThreadPoolManager getInstance(){
        return mInstance;
    }
    //传递一个任务参数 进行处理
    public void execute(Runnable r){
        // A null task is ignored.
        if(r!=null){
            executor.execute(r);
        }
    }
    /**
     * Only removes a task still waiting in the queue; one already running is not stopped.
     */
    public void remove(Runnable r) {
        if (r != null) {
            //从线程池中取消任务
            executor.remove(r);
        }
    }
}
