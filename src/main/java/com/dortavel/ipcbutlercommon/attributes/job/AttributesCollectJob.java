/*
 * Refreshes the shared device caches once a minute. After Spring reports the application ready,
 * collect is scheduled at a fixed rate on the injected TaskScheduler. Each run stores SMART data,
 * jtop information, full attribute data and formatted running usage, in that order.
 */
package com.dortavel.ipcbutlercommon.attributes.job;

import com.dortavel.ipcbutlercommon.attributes.utils.DiskSmartUtil;
import com.dortavel.ipcbutlercommon.attributes.utils.FacilityAttrInfoBuildUtil;
import com.dortavel.ipcbutlercommon.attributes.utils.FormatAttributesUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.context.ApplicationTaskContext;

import java.time.Duration;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * 定时采集设备属性，填充监测任务读取的缓存：SMART信息、属性数据、运行状态与 jtop 信息
 */
@Component
public class AttributesCollectJob implements ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(AttributesCollectJob.class);

    private static final Duration COLLECT_PERIOD = Duration.ofSeconds(60);

    @Resource
    private TaskScheduler appSystemTasksExecutor;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // The period-only scheduleAtFixedRate starts the first run as soon as possible, then
        // repeats every 60 s.
        appSystemTasksExecutor.scheduleAtFixedRate(this::collect, COLLECT_PERIOD);
    }

    /**
     * SMART 信息先于属性数据采集，磁盘属性读取它
     */
    public void collect() {
        // Any Throwable ends the run at the failing step, so the later caches keep their previous
        // values until the next run; the error is logged and not rethrown.
        try {
            ApplicationContext.setDiskSmartInfos(DiskSmartUtil.getDiskInfoFromSmart());
            ApplicationTaskContext.getInstance().setJtopInfoCache();
            ApplicationTaskContext.getInstance().setCacheData(FacilityAttrInfoBuildUtil.buildFacilityAttrData());
            ApplicationTaskContext.getInstance().setCacheNewData(
                    FormatAttributesUtil.formatRunningAttributes(FacilityAttrInfoBuildUtil.buildFacilityAttributesUsage()));
        } catch (Throwable e) {
            log.error("collect facility attributes error.", e);
        }
    }
}
