/*
 * Watches Linux udev through JNA for USB device and display-connector events and turns each
 * relevant change into an incident message. startUsbListener and startHdmiListener each save the
 * current state into a static cache, open a netlink monitor filtered to one subsystem, then poll
 * it every 500 ms in a loop that runs while listenerFlag is true, so each call blocks its calling
 * thread. USB changes are found by diffing lsusb output against the cache, falling back to udev
 * properties when the diff is blank or long. Display changes are found by rereading connector
 * status files under the event's sysfs path. Each reported change is saved through
 * IIncidentRecallService and then published through MqttService.
 */
package com.dortavel.ipcbutlercommon.incident.utils;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.collection.ConcurrentHashSet;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.json.JSONUtil;

import com.dortavel.ipcbutlercommon.common.CommandExecutionUtil;
import com.dortavel.ipcbutlercommon.common.WaitUtil;
import com.dortavel.ipcbutlercommon.context.ApplicationContext;
import com.dortavel.ipcbutlercommon.entity.enums.IncidentLevelEnum;
import com.dortavel.ipcbutlercommon.incident.entity.enums.Incident;
import com.dortavel.ipcbutlercommon.incident.entity.vo.EventMessage;
import com.dortavel.ipcbutlercommon.mqttservice.MqttService;
import com.dortavel.ipcbutlercommon.mqttservice.utils.JsonTools;
import com.dortavel.ipcbutlercommon.service.IIncidentRecallService;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * linux udev监听服务.
 * <p>
 * 支持监听USB事件与HDMI事件
 */
public class UdevListener {

  private static final Logger log = LoggerFactory.getLogger(UdevListener.class);

  /**
   * Sysfs path, without the leading /sys, of the card whose connectors are scanned once at HDMI
   * listener start to fill the cache.
   */
  private static final String HDMI_DEVICE_PATH_DEF = "/devices/pci0000:00/0000:00:02.0/drm/card0";

  /**
   * JNA binding to the native udev library; on Windows, or when loading fails, it stays null.
   */
  private static LibUdev udev;

  /**
   * Shared by both listener loops; each loop keeps polling only while this is true, then releases
   * its monitor and context.
   */
  private static boolean listenerFlag = true;

  /**
   * Trimmed lsusb lines as of the last handled USB event; the next event's diff is taken against
   * this set.
   */
  private static Set<String> cacheUsbDevices = new ConcurrentHashSet<>();

  /**
   * Connector names whose status read as connected at the last HDMI check.
   */
  private static Set<String> cacheHdmiDevices = new ConcurrentHashSet<>();

  static {
    // The library is loaded only off Windows; a failure is logged rather than thrown so class
    // initialization still completes.
    if (!ApplicationContext.isWindows()) {
      try {
        udev = Native.loadLibrary("udev", LibUdev.class);
      } catch (Throwable e) {
        log.error("load udev library error.", e);
      }
    }
  }

  private interface LibUdev extends Library {
    Pointer udev_new();

    Pointer udev_monitor_new_from_netlink(Pointer udev, String name);

    void udev_monitor_filter_add_match_subsystem_devtype(Pointer monitor, String subsystem,
                                                         String devtype);

    int udev_monitor_enable_receiving(Pointer monitor);

    Pointer udev_monitor_receive_device(Pointer monitor);

    String udev_device_get_action(Pointer device);

    String udev_device_get_devnode(Pointer device);

    String udev_device_get_driver(Pointer device);

    String udev_device_get_devtype(Pointer device);

    Pointer udev_device_get_parent(Pointer dev);

    Pointer udev_device_get_parent_with_subsystem_devtype(
        Pointer device, String subsystem, String devType);

    String udev_device_get_property_value(Pointer device, String key);

    String udev_device_get_sysattr_value(Pointer device, String sysattr);

    Pointer udev_device_get_properties_list_entry(Pointer device);

    Pointer udev_list_entry_get_next(Pointer entry);

    String udev_list_entry_get_name(Pointer entry);

    String udev_list_entry_get_value(Pointer entry);

    int udev_monitor_get_fd(Pointer monitor);

    void udev_device_unref(Pointer device);

    void udev_monitor_unref(Pointer monitor);

    void udev_unref(Pointer udev);
  }

  /**
   * 开始执行usb监听事件.
   */
  public static void startUsbListener(MqttService mqttService, IIncidentRecallService incidentRecallService) {
    //1.首次启动，记录现在设备状态
    Set<String> originalUsbDevices = getUsbDeviceSet();
    // The cache is filled before the monitor exists, so the first add or remove event is diffed
    // against the state at startup.
    cacheUsbDevices.addAll(originalUsbDevices);
    //2.调用jna，创建检测服务
    Pointer udevContext = udev.udev_new();

    // On failure nothing has been allocated yet, so returning without cleanup is enough; a monitor
    // failure below must still release the context.
    if (udevContext == null) {
      log.warn("Failed to create udev object.");
      return;
    }

    Pointer monitor = udev.udev_monitor_new_from_netlink(udevContext, "udev");
    if (monitor == null) {
      log.warn("Failed to create udev monitor.");
      udev.udev_unref(udevContext);
      return;
    }

    // The filter is added before receiving is enabled, so only usb/usb_device events (whole
    // devices, not their interfaces) reach the loop.
    udev.udev_monitor_filter_add_match_subsystem_devtype(monitor, "usb", "usb_device");
    udev.udev_monitor_enable_receiving(monitor);

    //3.监听事件派发
    while (listenerFlag) {
      // Each pass sleeps 500 ms before asking for a device; a null result just moves on to the
      // next pass.
      WaitUtil.waitMilli(500L);
      Pointer device = null;
      try {
        device = udev.udev_monitor_receive_device(monitor);

        if (device == null) {
          continue;
        }

        // When the action is blank, the ACTION property is read instead.
        String action = udev.udev_device_get_action(device);
        //兼容处理
        if (StringUtils.isBlank(action)) {
          action = udev.udev_device_get_property_value(device, "ACTION");
        }

        // Only add and remove are handled here; other actions such as change or bind are skipped,
        // and the finally block still releases the device.
        if (!StringUtils.equalsAny(action, Action.ADD.getActionType(), Action.REMOVE.getActionType())) {
          log.debug("not add and remove device events.");
          continue;
        }

        log.info("detected device {} events.", action);
        //获取对比差异数据
        Set<String> nowUsbDevices = getUsbDeviceSet();
        // The diff must be computed before the cache is replaced below, since it compares the new
        // lsusb output with the old cache.
        String changeInfo = getUsbDeviceChangeInfo(action, nowUsbDevices);

        //更新缓存
        cacheUsbDevices.clear();
        cacheUsbDevices.addAll(nowUsbDevices);

        //对比失败或返回内容较多，获取设备属性
        if (StringUtils.isBlank(changeInfo) || StringUtils.length(changeInfo) > 150) {
          // Used when lsusb gives no difference (for example empty output) or when the joined list
          // is over 150 characters; properties are read from the event device or its usb_device
          // ancestor.
          Pointer parent = udev.udev_device_get_parent_with_subsystem_devtype(device, "usb", "usb_device");
          UsbDevice usbDevice = buildDeviceInfo(udev, device, parent);
          changeInfo = JSONUtil.toJsonStr(usbDevice);
          //序列化后的json内容过长，改为设备路径
          if (StringUtils.length(changeInfo) > 150) {
            // If the JSON form is still over 150 characters, only the ID_PATH value is sent as the
            // description.
            changeInfo = usbDevice.getDevPath();
          }
        }
        log.info("get usb change info: {}", changeInfo);
        //发送监听事件
        sendUsbEvent(mqttService, incidentRecallService, action, changeInfo);
      } catch (Exception e) {
        log.error("USBListener error.", e);
      } finally {
        if (device != null) {
          // Runs on every exit from the try, including continue, so each received device reference
          // is dropped exactly once.
          udev.udev_device_unref(device);
        }
      }
    }

    // Reached only after listenerFlag turns false; the monitor is released before the context it
    // was created from.
    udev.udev_monitor_unref(monitor);
    udev.udev_unref(udevContext);
  }

  private static String getUsbDeviceChangeInfo(String action, Set<String> nowUsbDevices) {
    // Example for add: cache {A, B}, now {A, B, C} gives "C"; two new devices give "C,D". An empty
    // set gives an empty string.
    if (StringUtils.equals(action, Action.ADD.getActionType())) {
      return nowUsbDevices.stream().filter(dev -> !cacheUsbDevices.contains(dev)).collect(Collectors.joining(","));
    }
    if (StringUtils.equals(action, Action.REMOVE.getActionType())) {
      // Example for remove: cache {A, B, C}, now {A, C} gives "B".
      return cacheUsbDevices.stream().filter(dev -> !nowUsbDevices.contains(dev)).collect(Collectors.joining(","));
    }
    return "";
  }

  private static Set<String> getUsbDeviceSet() {
    // Each lsusb output line stands for one device; trimming keeps the set from treating spacing
    // differences as a change, and identical lines collapse into one entry.
    List<String> executeResult = CommandExecutionUtil.executeLinuxCommand("lsusb");
    if (CollectionUtil.isEmpty(executeResult)) {
      return Collections.emptySet();
    }
    return executeResult.stream().map(StringUtils::trim).collect(Collectors.toSet());
  }

  private static void sendUsbEvent(MqttService mqttService, IIncidentRecallService incidentRecallService,
                                   String action, String eventDesc) {
    // The incident name follows the action: add gives the connected name, remove the disconnected
    // name, anything else the generic plug-event name; the action itself becomes the subtype.
    EventMessage eventMessage = EventMessage.builder()
        .requestId(5)
        .methodName(Incident.USB.getIdentifier())
        .params(EventMessage.EventMessageDetail.builder()
            .reportIncidentName(StringUtils.equals(action, Action.ADD.getActionType()) ? "USB设备接入" :
                StringUtils.equals(action, Action.REMOVE.getActionType()) ? "USB设备断开" : "USB拔插事件")
            .reportIncidentLevel(IncidentLevelEnum.HIGH)
            .reportIncidentType("USB")
            .reportIncidentSubType(action)
            .outlierDesc(eventDesc)
            .reportIncidentClass("终端监测")
            .actionType("记录")
            .result("success")
            .build()
            .init())
        .build();

    // The event is first recorded in the recall store and then serialized to JSON, turned into
    // key-value entries and pushed through MQTT.
    incidentRecallService.addIncidentRecall(eventMessage);  //添加到事件回溯表中
    mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));  //发送给Mqtt
    log.info("send usb change event： {}", eventMessage);
  }

  /**
   * 获取USB设备信息.
   */
  private static UsbDevice buildDeviceInfo(final LibUdev udev, Pointer device, Pointer parent) {
    // Each field below uses the event device's value when not blank, else the parent's value when
    // a parent exists, else an empty string, so no field is null.
    String devNode =
        StringUtils.defaultIfBlank(udev.udev_device_get_devnode(device),
            Objects.nonNull(parent) ? udev.udev_device_get_devnode(parent) : "");

    String driver =
        StringUtils.defaultIfBlank(udev.udev_device_get_driver(device),
            Objects.nonNull(parent) ? udev.udev_device_get_driver(parent) : "");

    String devType =
        StringUtils.defaultIfBlank(udev.udev_device_get_devtype(device),
            Objects.nonNull(parent) ? udev.udev_device_get_devtype(parent) : "");

    String devVendor =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_VENDOR"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_VENDOR") : "");

    String devProduct =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_PRODUCT"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_PRODUCT") : "");

    String devSerial =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_SERIAL_SHORT"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_SERIAL_SHORT") : "");

    String devPath =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_PATH"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_PATH") : "");

    String devModel =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_MODEL"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_MODEL") : "");

    String devModelByDatabase =
        StringUtils.defaultIfBlank(udev.udev_device_get_property_value(device, "ID_MODEL_FROM_DATABASE"),
            Objects.nonNull(parent) ? udev.udev_device_get_property_value(parent, "ID_MODEL_FROM_DATABASE") : "");

    log.info("\ndevNode: {}\n driver: {}\n devType: {}\n devVendor: {}\n devProduct: {}\n devSerial: {}\n "
            + "devPath: {}\n devModel: {}\n devModelByDatabase: {}\n ",
        devNode, driver, devType, devVendor, devProduct, devSerial, devPath, devModel, devModelByDatabase);

    return UsbDevice.builder()
        .devNode(devNode)
        .driver(driver)
        .devType(devType)
        .devVendor(devVendor)
        .devProduct(devProduct)
        .devSerial(devSerial)
        .devPath(devPath)
        .devModel(devModel)
        .devModelByDatabase(devModelByDatabase)
        .build();
  }

  /**
   * Property holder serialized to JSON as a USB change description; field names become the JSON
   * keys.
   */
  @Data
  @Builder
  private static class UsbDevice {
    private String devNode;
    private String driver;
    private String devType;
    private String devVendor;
    private String devProduct;
    private String devSerial;
    private String devPath;
    private String devModel;
    private String devModelByDatabase;
  }


  @Getter
  public enum Action {
    /**
     * Action strings match the udev action names compared against in both listeners and passed on
     * as event subtypes.
     */
    ADD("add"),

    REMOVE("remove");

    private final String actionType;

    Action(final String actionType) {
      this.actionType = actionType;
    }
  }

  /**
   * Same monitor lifecycle as the USB listener, but filtered to drm/drm_minor and driven by
   * connector status files instead of lsusb.
   */
  public static void startHdmiListener(MqttService mqttService, IIncidentRecallService incidentRecallService) {
    Set<String> connectedHdmi = getConnectedHdmi(HDMI_DEVICE_PATH_DEF);
    cacheHdmiDevices.addAll(connectedHdmi);
    Pointer udevContext = udev.udev_new();
    if (udevContext == null) {
      log.warn("Failed to create udev object.");
      return;
    }
    Pointer monitor = udev.udev_monitor_new_from_netlink(udevContext, "udev");
    if (monitor == null) {
      log.warn("Failed to create udev monitor");
      udev.udev_unref(udevContext);
      return;
    }

    // Connector hotplug shows up on the card node, usually as a change event, which is why change
    // is accepted below along with add and remove.
    udev.udev_monitor_filter_add_match_subsystem_devtype(monitor, "drm", "drm_minor");
    udev.udev_monitor_enable_receiving(monitor);
    while (listenerFlag) {
      WaitUtil.waitMilli(500L);
      Pointer device = null;
      try {
        device = udev.udev_monitor_receive_device(monitor);
        if (device == null) {
          continue;
        }

        String action = udev.udev_device_get_action(device);
        //兼容处理
        if (StringUtils.isBlank(action)) {
          action = udev.udev_device_get_property_value(device, "ACTION");
        }
        if (!StringUtils.equalsAny(action, "add", "remove", "change")) {
          log.debug("not add and remove device events. action:{}", action);
          continue;
        }
        log.info("detected hdmi device {} events.", action);
        // The DEVPATH of the event device decides which sysfs directory is rescanned for
        // connectors.
        String hdmiDeviceInfo = buildHdmiDeviceInfo(udev, device);

        checkHdmiEvent(hdmiDeviceInfo, mqttService, incidentRecallService);
      } catch (Exception e) {
        log.error("HdmiListener error.", e);
      } finally {
        if (device != null) {
          udev.udev_device_unref(device);
        }
      }
    }
    udev.udev_monitor_unref(monitor);
    udev.udev_unref(udevContext);
  }

  private static Set<String> getConnectedHdmi(String devicePath) {
    // Example: DEVPATH /devices/pci0000:00/0000:00:02.0/drm/card0 becomes
    // /sys/devices/pci0000:00/0000:00:02.0/drm/card0.
    String fullDevicePath = "/sys" + devicePath;
    boolean exist = FileUtil.exist(fullDevicePath);
    if (!exist) {
      return Collections.emptySet();
    }
    // listFiles returns null for a non-directory or an I/O error; ArrayUtil.isEmpty treats null
    // and zero length alike, so both give an empty set.
    File[] files = FileUtil.newFile(fullDevicePath).listFiles();
    if (ArrayUtil.isEmpty(files)) {
      return Collections.emptySet();
    }
    List<File> deviceFiles = Arrays.asList(files);
    log.info("the deviceFiles: {}", deviceFiles);
    if (CollectionUtil.isEmpty(deviceFiles)) {
      return Collections.emptySet();
    }

    // Connector directories are picked by name substring, e.g. card0-HDMI-A-1 or card0-DP-1; a
    // name like card0-eDP-1 also matches through "DP".
    List<String> hdmiDevices = deviceFiles.stream().map(File::getName)
        .filter(name -> StringUtils.containsAny(name, "HDMI", "DP", "DVI", "VGA")).collect(Collectors.toList());
    log.info("the HDMI device:{}", hdmiDevices);
    return hdmiDevices.stream().filter(name -> {
      StringBuilder statusFilePath = new StringBuilder();
      statusFilePath.append(fullDevicePath).append("/").append(name).append("/status");
      try {
        String status = IOUtils.toString(Paths.get(statusFilePath.toString()).toUri(), StandardCharsets.UTF_8);
        log.debug("the hdmi device status:{}", status);
        // The disconnected check must come first because "disconnected" itself contains
        // "connected"; any other status, or an unreadable file, drops the connector.
        return !StringUtils.contains(status, "disconnected") && StringUtils.contains(status, "connected");
      } catch (IOException e) {
        log.error("get status error.", e);
        return false;
      }

    }).collect(Collectors.toSet());
  }

  private static void checkHdmiEvent(String hdmiDeviceInfo, MqttService mqttService,
                                     IIncidentRecallService incidentRecallService) {
    // Rereads connector status under the event's path, then diffs it against the cache in both
    // directions.
    Set<String> newConnectedHdmi = getConnectedHdmi(hdmiDeviceInfo);
    log.info("the newConnectedHdmi: {}", newConnectedHdmi);
    List<String> addedHdmi =
        newConnectedHdmi.stream().filter(hdmi -> !cacheHdmiDevices.contains(hdmi)).collect(Collectors.toList());
    List<String> removedHdmi =
        cacheHdmiDevices.stream().filter(hdmi -> !newConnectedHdmi.contains(hdmi)).collect(Collectors.toList());

    if (CollectionUtil.isNotEmpty(addedHdmi)) {
      // Added and removed connectors are reported as separate events, so one udev event can
      // produce both an add and a remove message.
      sendHdmiEvent(mqttService, incidentRecallService, Action.ADD.getActionType(), String.join(",", addedHdmi));
    }
    if (CollectionUtil.isNotEmpty(removedHdmi)) {
      sendHdmiEvent(mqttService, incidentRecallService, Action.REMOVE.getActionType(),
          String.join(",", removedHdmi));
    }

    // An event that changes no connector state is still reported, as a plug event (neither add nor
    // remove), with the DEVPATH as its description.
    if (CollectionUtil.isEmpty(addedHdmi) && CollectionUtil.isEmpty(removedHdmi)) {
      sendHdmiEvent(mqttService, incidentRecallService, "change", hdmiDeviceInfo);
    }

    // The cache is updated only after events are sent, so the diffs above reflect the state before
    // this event.
    removedHdmi.forEach(cacheHdmiDevices::remove);
    cacheHdmiDevices.addAll(addedHdmi);
  }

  private static void sendHdmiEvent(MqttService mqttService, IIncidentRecallService incidentRecallService,
                                    String action, String eventDesc) {
    // Built like the USB message but with a fixed type and subtype; only the incident name and
    // description vary with the action.
    EventMessage eventMessage = EventMessage.builder()
        .requestId(7)
        .methodName(Incident.USB.getIdentifier())
        .params(EventMessage.EventMessageDetail.builder()
            .reportIncidentName(StringUtils.equals(action, Action.ADD.getActionType()) ? "显示输出线缆接入" :
                StringUtils.equals(action, Action.REMOVE.getActionType()) ? "显示输出线缆断开" : "显示输出线缆拔插事件")
            .reportIncidentLevel(IncidentLevelEnum.HIGH)
            .reportIncidentType("其他")
            .reportIncidentSubType("外设断开")
            .outlierDesc(eventDesc)
            .reportIncidentClass("终端监测")
            .actionType("记录")
            .result("success")
            .build()
            .init())
        .build();
    incidentRecallService.addIncidentRecall(eventMessage);
    mqttService.onDeviceEventUpdate(JsonTools.getKvEntries(JsonTools.fromString(JSONUtil.toJsonStr(eventMessage))));
    log.info("send Hdmi change event： {}", eventMessage);
  }

  private static String buildHdmiDeviceInfo(final LibUdev udev, Pointer device) {
    // Returns the sysfs path of the event device without the /sys prefix, which getConnectedHdmi
    // adds.
    return udev.udev_device_get_property_value(device, "DEVPATH");
  }
}
