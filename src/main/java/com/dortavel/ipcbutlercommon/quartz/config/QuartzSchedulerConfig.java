/*
 * Builds the Quartz scheduler the application uses. Settings are loaded from quartz.properties on
 * the classpath into a Properties object. That object feeds a StdSchedulerFactory bean, and the
 * factory's scheduler is exposed as the bean named ipcQuartzScheduler. A QuartzInitializerListener
 * bean is also registered. The scheduler is not started here: ScheduleServiceImpl starts it after
 * it schedules a job.
 */
package com.dortavel.ipcbutlercommon.quartz.config;

import java.io.IOException;
import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.ee.servlet.QuartzInitializerListener;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertiesFactoryBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnResource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;

@Configuration
public class QuartzSchedulerConfig {

    private static final Logger log = LoggerFactory.getLogger(QuartzSchedulerConfig.class);

    /**
     * 配置文件路径
     */
    private static final String SERVICEX_QUARTZ_CONFIG_PATH = "quartz.properties";


    @Bean(name="stdSchedulerFactory")
    public StdSchedulerFactory stdSchedulerFactory() throws SchedulerException {
        // The factory takes the Properties returned by quartzProperties(), which may be null when
        // the file could not be read.
        return new StdSchedulerFactory(this.quartzProperties());
    }

    /**
     * 加载quartz配置信息
     *
     * @return
     */
    @Bean
    @ConditionalOnResource(resources = SERVICEX_QUARTZ_CONFIG_PATH)
    Properties quartzProperties() {
        try {
            // The bean reads the file from the classpath, and getObject only returns the loaded
            // Properties once afterPropertiesSet has run.
            PropertiesFactoryBean propertiesFactoryBean =
                    new PropertiesFactoryBean();
            propertiesFactoryBean
                    .setLocation(new ClassPathResource(SERVICEX_QUARTZ_CONFIG_PATH));
            //在quartz.properties中的属性被读取并注入后再初始化对象
            propertiesFactoryBean.afterPropertiesSet();
            return propertiesFactoryBean.getObject();
        } catch (IOException e) {
            // A read failure is logged and the method falls through to return null rather than
            // throwing.
            log.error("quartz config not found.",e);
        }
        return null;
    }

    /**
     * 将quartz初始化监听器
     *
     * @return
     */
    @Bean
    public QuartzInitializerListener executorListener() {
        return new QuartzInitializerListener();
    }

    @Bean(name="ipcQuartzScheduler")
    public Scheduler scheduler() throws Exception {
        // The scheduler comes from the same factory bean, so its settings are the ones loaded from
        // quartz.properties.
        return stdSchedulerFactory().getScheduler();
    }

}
