/*
 * Declares four named Spring thread pools and turns on scheduling: two single-thread schedulers
 * for periodic and cleanup work, and two bounded executors for parallel startup tasks and
 * MQTT-related async work. Each builder calls initialize() before returning, so the pool can take
 * work as soon as the bean exists, and the bean names let callers pick a specific pool.
 */
package com.dortavel.ipcbutlercommon.asyn;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

@Configuration
@EnableScheduling
public class ThreadPoolConfig {
    
    //应用系统任务（定时任务）
    @Bean(name = "appSystemTasksExecutor")
    public TaskScheduler buildAppSystemTasksExecutor() {
        //最多一个线程，无需队列
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        // With a single thread, scheduled tasks on this pool run one at a time, so a long-running
        // task delays every later one.
        executor.setPoolSize(1);
        executor.setThreadNamePrefix("appSystemTasksExecutor--");
        executor.initialize();
        return executor;
    }
    
    //应用系统-启动时需要并行执行的任务
    @Bean(name = "appBootTasksExecutor")
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(5);
        executor.setMaxPoolSize(20);
        // Tasks go to the 5 core threads first, then fill the 10-slot queue, and only then add
        // threads up to 20. For example, the 16th concurrent task starts a 6th thread, and a 31st
        // task (20 running plus 10 queued) is rejected.
        executor.setQueueCapacity(10);
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("appBootTasksExecutor--");
        executor.initialize();
        return executor;
    }
    
    //mqtt服务专用异步线程池
    @Bean(name = "initMqttServiceExecutor")
    public ThreadPoolTaskExecutor buildInitMqttServiceExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(3);
        executor.setMaxPoolSize(3);
        // Core equals max, so there are always 3 threads. A 4th concurrent task waits in the
        // single queue slot, and a 5th is rejected.
        executor.setQueueCapacity(1);
        // Keep-alive only trims threads above core size, so it has no effect here while max equals
        // core.
        executor.setKeepAliveSeconds(60);
        executor.setThreadNamePrefix("initMqttServiceExecutor--");
        executor.initialize();
        return executor;
    }
    
    //应用系统-定时清理任务
    @Bean(name = "appSystemCleanupExecutor")
    public TaskScheduler buildAppSystemCleanupExecutor() {
        //最多一个线程，无需队列
        ThreadPoolTaskScheduler executor = new ThreadPoolTaskScheduler();
        // A separate single-thread pool, so cleanup runs never wait behind, or hold up, tasks on
        // appSystemTasksExecutor.
        executor.setPoolSize(1);
        executor.setThreadNamePrefix("appSystemCleanupExecutor--");
        executor.initialize();
        return executor;
    }
    
}
