package com.dortavel.ipcbutlercommon.incident.job;

import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.incident.job.monitor.MonitorHardDiskChangesJob;
import com.dortavel.ipcbutlercommon.incident.utils.UdevListener;
import com.dortavel.ipcbutlercommon.incident.utils.WinHdmiListener;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.dortavel.ipcbutlercommon.service.IStrategyService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * 启动设备监听：Linux 下 udev 的 USB 与 HDMI 监听，Windows 下 HDMI 监听，以及磁盘硬件变动监听，各在一个线程中运行
 */
@Component
public class DeviceListenerJob implements ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(DeviceListenerJob.class);

    @Resource
    private MqttService mqttService;
    @Resource
    private IIncidentRecallService incidentRecallService;
    @Resource
    private IStrategyService strategyService;
    @Resource
    private MonitorHardDiskChangesJob monitorHardDiskChangesJob;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        if (ApplicationContext.isWindows()) {
            startListener("win-hdmi-listener", () -> WinHdmiListener.startHdmiListener(mqttService, incidentRecallService, strategyService));
        } else {
            startListener("udev-usb-listener", () -> UdevListener.startUsbListener(mqttService, incidentRecallService));
            startListener("udev-hdmi-listener", () -> UdevListener.startHdmiListener(mqttService, incidentRecallService));
        }
        startListener("disk-hardware-listener", monitorHardDiskChangesJob::startDiskHardwareListener);
    }

    private static void startListener(String name, Runnable listener) {
        Thread thread = new Thread(() -> {
            try {
                listener.run();
            } catch (Throwable e) {
                log.error("{} stopped.", name, e);
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
