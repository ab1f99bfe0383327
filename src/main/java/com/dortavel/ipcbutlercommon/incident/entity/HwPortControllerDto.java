/*
 * Holds a control setting for one hardware port category, identified by a DeviceHardwareEnum key
 * together with int settings and a category string. Equality and hashing look only at the key, so
 * in a Set or as a map key there is at most one DTO per hardware kind, whatever its other values.
 * The nested enum lists each hardware kind with its device ids, group, display name and
 * identifier, and can find a constant by identifier.
 */
package com.dortavel.ipcbutlercommon.incident.entity;

import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.ToString;

@ToString
public class HwPortControllerDto {
    private DeviceHardwareEnum key;
    private int doType;
    private int limitType;
    private int value;
    private String categorize;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a subclass instance never equals a plain
        // DTO.
        if (o == null || getClass() != o.getClass()) return false;
        HwPortControllerDto that = (HwPortControllerDto) o;
        // Only the key decides equality, so two DTOs for USB_DRIVE with different values are
        // treated as duplicates.
        return key == that.key;
    }

    @Override
    public int hashCode() {
        // Hashes the key alone, matching equals; a null key is allowed and hashes consistently.
        return Objects.hash(key);
    }

    public DeviceHardwareEnum getKey() {
        return key;
    }

    public int getDoType() {
        return doType;
    }

    public int getLimitType() {
        return limitType;
    }

    public int getValue() {
        return value;
    }

    public String getCategorize() {
        return categorize;
    }

    public void setKey(final DeviceHardwareEnum key) {
        this.key = key;
    }

    public void setDoType(final int doType) {
        this.doType = doType;
    }

    public void setLimitType(final int limitType) {
        this.limitType = limitType;
    }

    public void setValue(final int value) {
        this.value = value;
    }

    public void setCategorize(final String categorize) {
        this.categorize = categorize;
    }

    /**
     * Ids repeat across groups, so an id alone does not pick a constant: 1 belongs to USB_DRIVE
     * and GPIO, and also to WIFI. Use the group or the identifier together with the id.
     */
    public enum DeviceHardwareEnum {
        // 存储
        USB_DRIVE(1, "Storage", "U盘", "UsbDrive"),
        MOBILE_DRIVE(1, "Storage", "移动硬盘", "MobileDrive"),
        CD_DRIVE(0, "Storage", "驱动", "CdDrive"),
        TYPE_C(1, "Storage", "TYPE_C", "Typec"),

        // 普通设备
        MOUSE_KEYBOARD(Arrays.asList(3, 4), "Normal", "鼠标键盘", "MouseKeyboard"),
        DONGLE(2, "Normal", "加密狗", "Dongle"),
        USB_TRANSFORM(6, "Normal", "USB转换", "UsbTransform"),
        CAMERA(5, "Normal", "摄像头", "Camera"),
        SERIAL_PORT(0, "Normal", "串口", "SerialPort"),
        GPIO(1, "Normal", "GPIO", "Gpio"),
        BLUETOOTH(7, "Normal", "无线蓝牙", "Bluetooth"),

        // 网络
        NETWORK_PORT(0, "NET", "网口", "NetworkPort"),
        WIFI(1, "NET", "无线WIFI", "Wifi"),
        MODULE_45G(2, "NET", "4G/5G模块", "Module45G"),
        USB_NETWORK(3, "NET", "转接坞", "UsbNetwork");

        /**
         * Used by MOUSE_KEYBOARD, which covers the two ids 3 and 4; the given list is stored as
         * is.
         */
        DeviceHardwareEnum(List<Integer> hwDeviceIds, final String hwGroup, final String name, final String identifier) {
            this.hwDeviceIds = hwDeviceIds;
            this.hwGroup = hwGroup;
            this.name = name;
            this.identifier = identifier;
        }

        /**
         * Wraps the single id in a new one-element ArrayList, so every constant exposes its ids
         * the same way through getHwDeviceIds.
         */
        DeviceHardwareEnum(Integer hwDeviceId, final String hwGroup, final String name, final String identifier) {
            this.hwDeviceIds = new ArrayList<>();
            hwDeviceIds.add(hwDeviceId);
            this.hwGroup = hwGroup;
            this.name = name;
            this.identifier = identifier;
        }

        /**
         * Scans the constants in declaration order and returns the first exact, case-sensitive
         * match. It returns null for an unknown or null identifier, because every constant has a
         * non-null identifier.
         */
        public static DeviceHardwareEnum getDeviceHardwareByIdentifier(String identifier) {
            return Arrays.stream(DeviceHardwareEnum.values())
                .filter(hd -> StrUtil.equals(hd.getIdentifier(), identifier))
                .findFirst().orElse(null);
        }

        /**
         * ids
         */
        private List<Integer> hwDeviceIds;

        /**
         * group
         */
        private String hwGroup;

        /**
         * name
         */
        private String name;

        /**
         * identifier
         */
        private String identifier;

        /**
         * Returns the stored list itself, so a caller that changes it changes the constant for the
         * whole program.
         */
        public List<Integer> getHwDeviceIds() {
            return hwDeviceIds;
        }

        public String getHwGroup() {
            return hwGroup;
        }

        public String getName() {
            return name;
        }

        public String getIdentifier() {
            return identifier;
        }
    }
}
