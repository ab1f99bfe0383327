package com.dortavel.ipcbutlercommon.common.dto.event;

import cn.hutool.core.util.StrUtil;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Equality and hashing use key only. In a Set or as map keys, two entries for the same hardware
 * kind collapse into one regardless of doType, limitType or value.
 */
@ToString
public class HwPortControllerDto {

    private DeviceHardwareEnum key;

    private int doType;

    private int limitType;

    private int value;

    private String categorize;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        HwPortControllerDto that = (HwPortControllerDto) o;
        return key == that.key;
    }

    @Override
    public int hashCode() {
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
     * Each kind carries two id lists and a group of "Normal", "NET" or "Storage". Ids repeat
     * across constants (USB_DRIVE, USB_HUB and WIFI all have 1), so an id alone does not identify
     * a kind.
     */
    public enum DeviceHardwareEnum {

        USB_DRIVE(1, "Normal", "U盘", "UsbDrive",1),
        MOUSE_KEYBOARD(Arrays.asList(3,4), "Normal", "鼠标键盘", "MouseKeyboard",Arrays.asList(2,3)),
        USB_HUB(1, "Normal", "USB扩展坞", "UsbHub",4),
        USB_OTHER(Arrays.asList(3, 4), "Normal", "其他USB", "UsbOther",Arrays.asList(5,6)),
        WIFI(1, "NET", "无线WIFI", "Wifi",1),
        MODULE_45G(2, "NET", "4G/5G模块", "Module45G",2),
        USB_NETWORK(3, "NET", "转接坞", "UsbNetwork",3),
        MOBILE_DRIVE(1, "Storage", "移动硬盘", "MobileDrive",1),
        CD_DRIVE(0, "Storage", "驱动", "CdDrive",0),
        TYPE_C(1,"Storage","TYPE_C","Typec",0),
        DONGLE(2,"Normal","加密狗","Dongle",0),

        USB_TRANSFORM(6,"Normal","USB转换","UsbTransform",4),
        CAMERA(5,"Normal","摄像头","Camera",5),

        SERIAL_PORT(0,"Normal","串口","SerialPort",0),
        GPIO(1,"Normal","GPIO","Gpio",0),
        BLUETOOTH(7,"Normal","无线蓝牙","Bluetooth",6),
        NETWORK_PORT(0,"NET","网口","NetworkPort",3),
            ;
        private List<Integer> hwDeviceIds;

        private List<Integer> newHwDeviceIds;

        private String hwGroup;

        private String name;

        private String identifier;

        /**
         * Stores the given lists as they are. With Arrays.asList they are fixed-size, so add or
         * remove on the getter result throws UnsupportedOperationException.
         */
        DeviceHardwareEnum(List<Integer> hwDeviceIds, String hwGroup, String name, String identifier,List<Integer> newHwDeviceIds) {
            this.hwDeviceIds = hwDeviceIds;
            this.newHwDeviceIds = newHwDeviceIds;
            this.hwGroup = hwGroup;
            this.name = name;
            this.identifier = identifier;
        }

        DeviceHardwareEnum(Integer hwDeviceId, String hwGroup, String name, String identifier, Integer newHwDeviceId) {
            // Double-brace initialisation: an anonymous ArrayList subclass holding one id. It
            // stays mutable through the getters, unlike the lists above, and changes alter the
            // shared constant.
            this.hwDeviceIds = new ArrayList<Integer>() {{
                this.add(hwDeviceId);
            }};
            this.hwGroup = hwGroup;
            this.name = name;
            this.identifier = identifier;
            this.newHwDeviceIds = new ArrayList<Integer>(){{
                this.add(newHwDeviceId);
            }};
        }

        /**
         * Exact, case-sensitive match (e.g. "Typec", not "TypeC"). Returns null for a null or
         * unknown identifier.
         */
        public static DeviceHardwareEnum getDeviceHardwareByIdentifier(String identifier){
            return
                    Arrays.stream(DeviceHardwareEnum.values()).filter(hd -> StrUtil.equals(hd.getIdentifier(), identifier)).findFirst().orElse(null);
        }



        public List<Integer> getHwDeviceIds() {
            return hwDeviceIds;
        }

        public List<Integer> getNewHwDeviceIds() {
            return newHwDeviceIds;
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
