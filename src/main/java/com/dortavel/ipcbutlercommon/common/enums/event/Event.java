/*
 * Catalogues monitored endpoint incidents together with the policy item each one deviates from.
 * Each constant holds nine fixed strings, passed in column order to the constructor. Two static
 * lookups scan values() in declaration order, comparing either the code or the identifier without
 * regard to case, and fall back to UNDEFINED instead of returning null. The getters only expose
 * the stored strings and compute nothing. On every defined row incidentType repeats as
 * policyClassification and incidentSubType repeats as policyCode, so grouping by either field of a
 * pair gives the same buckets.
 */
package com.dortavel.ipcbutlercommon.common.enums.event;

import cn.hutool.core.util.StrUtil;

import java.util.Arrays;

/**
 * 事件--策略偏离项对应关系
 *
 */
public enum Event {
    /**
     * Columns are id, identifier, name, class, type, subtype, policy code, policy classification
     * and policy name. The id groups by type and subtype plus a three-digit sequence, e.g. P0101
     * for CPU_LOAD and P0102 for CPU_TEMP.
     */
    CPU_LOAD_HIGH("P0101001", "CpuLoadHigh", "CPU负载超阈值", "endpointMonitoring", "CPU", "CPU_LOAD", "CPU_LOAD", "CPU", "CPU负载监测"),
    CPU_TEMP_HIGH("P0102001", "CpuTempHigh", "CPU温度超阈值", "endpointMonitoring", "CPU", "CPU_TEMP", "CPU_TEMP", "CPU", "CPU温度监测"),
    /**
     * Shares subtype CPU_TEMP with the row above, so both map to the same policy code and policy
     * name; only the id suffix 002, the identifier and the description tell them apart.
     */
    CPU_TEMP_FREQ("P0102002", "CpuTempFreq", "CPU高温降频", "endpointMonitoring", "CPU", "CPU_TEMP", "CPU_TEMP", "CPU", "CPU温度监测"),
    MEMORY_LOAD_HIGH("P0201001", "MemoryLoadHigh", "内存占用超阈值", "endpointMonitoring", "MEMORY", "MEMORY_LOAD", "MEMORY_LOAD", "MEMORY", "内存占用监测"),
    DISK_TEMPERATURE_HIGH("P0301001", "DiskTemperatureHigh", "硬盘温度超阈值", "endpointMonitoring", "DISK", "DISK_TEMP", "DISK_TEMP", "DISK", "硬盘温度监测"),
    DISK_USED_HIGH("P0302001", "DiskUsedHigh", "硬盘总占用超阈值", "endpointMonitoring", "DISK", "DISK_TOTAL_SPACE", "DISK_TOTAL_SPACE", "DISK", "硬盘总空间占用监测"),
    DISK_PART_USED_HIGH("P0303001", "DiskPartUsedHigh", "硬盘分区占用超阈值", "endpointMonitoring", "DISK", "DISK_PARTITION_SPACE", "DISK_PARTITION_SPACE", "DISK", "硬盘分区空间占用监测"),
    /**
     * The seventeen rows from here to P0304017 share subtype DISK_SMART and one policy name, and
     * differ only in id, identifier and description.
     */
    SMART_EXCEPTION("P0304001", "SmartException", "SMART严重告警", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    AVAILABLE_SPARE_SPACE_INSUFFICIENT("P0304002", "availableSpareSpaceInsufficient", "可用备用空间不足", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    AVAILABLE_SPARE_SPACE_USED_UP("P0304003", "availableSpareSpaceUsedUp", "可用备用空间使用完毕", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    INSUFFICIENT_REMAINING_WRITING_LIFE("P0304004", "insufficientRemainingWritingLife", "剩余写寿命不足", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    /**
     * The identifier begins with the digit zero, not the letter O, so an identifier lookup must
     * pass exactly "0EAbnormal", apart from case.
     */
    OE_ABNORMAL("P0304005", "0EAbnormal", "0E异常", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    CABLE_OR_INTERFACE_ABNORMAL("P0304006", "cableOrInterfaceAbnormal", "硬盘线缆或接口异常", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    REALLOCATED_SECTORS_NON_ZERO("P0304007", "reallocatedSectorsNonZero", "重分配扇区数非零", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    SECTORS_TO_BE_DISPOSED_NON_ZERO("P0304008", "sectorsToBeDisposedNonZero", "待处置扇区数非零", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    HARD_DISK_BAD_SECTORS("P0304009", "HardDiskBadSectors", "硬盘坏道（不可矫正扇区数非0）", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    END_2_END_CHECK_ERROR("P0304010", "End2EndCheckError", "终端校验出错", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    INCREASED_COUNT_OF_INSECURE_SHUTDOWNS("P0304011", "IncreasedCountOfInsecureShutdowns", "不安全关机数增加", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    ABNORMAL_HELIUM_LEVEL("P0304012", "AbnormalHeliumLevel", "剩余氦气值异常", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    SUSPECTED_ABNORMAL_HELIUM_LEVEL("P0304013", "SuspectedAbnormalHeliumLevel", "剩余氦气值疑似异常", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    FREE_FALL_EVENTS_COUNT_INCREASED("P0304014", "FreeFallEventsCountIncreased", "自由落体保护数增加", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    RAPID_INCREASE_FREE_FALL_EVENTS("P0304015", "RapidIncreaseFreeFallEvents", "自由落体保护数快速增加", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    ABNORMAL_DISK_TEMPERATURE("P0304016", "AbnormalDiskTemperature", "硬盘温度异常时间增加", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    OVERHEATING_DISK_ANOMALY("P0304017", "OverheatingDiskAnomaly", "硬盘超温异常时间增加", "endpointMonitoring", "DISK", "DISK_SMART", "DISK_SMART", "DISK", "硬盘S.M.A.R.T.异常监测"),
    GPU_TEMP_HIGH("P0401001", "GpuTempHigh", "GPU温度超阈值", "endpointMonitoring", "GPU", "GPU_TEMP", "GPU_TEMP", "GPU", "GPU温度监测"),
    GPU_SLOWDOWN_TEMP("P0401002", "GpuSlowdownTemp", "GPU温度达到Slowdown温度", "endpointMonitoring", "GPU", "GPU_TEMP", "GPU_TEMP", "GPU", "GPU温度监测"),
    GPU_SHUTDOWN_TEMP("P0401003", "GpuShutdownTemp", "GPU接近过热关闭温度", "endpointMonitoring", "GPU", "GPU_TEMP", "GPU_TEMP", "GPU", "GPU温度监测"),
    GPU_ECC_ERRORS("P0402001", "GpuEccErrors", "ECC错误", "endpointMonitoring", "GPU", "GPU_MEM", "GPU_MEM", "GPU", "GPU显存监测"),
    GPU_MEM_TEMP_HIGH("P0402002", "GpuMemTempHigh", "显存超温", "endpointMonitoring", "GPU", "GPU_MEM", "GPU_MEM", "GPU", "GPU显存监测"),
    GPU_HW_SLOWDOWN("P0403001", "GpuHwSlowdown", "硬件降频", "endpointMonitoring", "GPU", "GPU_CLOCKS", "GPU_CLOCKS", "GPU", "GPU降频监测"),
    GPU_SW_SLOWDOWN("P0403002", "GpuSwSlowdown", "软件降频", "endpointMonitoring", "GPU", "GPU_CLOCKS", "GPU_CLOCKS", "GPU", "GPU降频监测"),
    GPU_LINK_LIMITED("P0404001", "GpuLinkLimited", "显卡接口性能受限", "endpointMonitoring", "GPU", "GPU_LINK", "GPU_LINK", "GPU", "GPU接口性能监测"),
    BOARD_TEMP_HIGH("P0501001", "BoardTempHigh", "主板温度超阈值", "endpointMonitoring", "BOARD", "BOARD_TEMP", "BOARD_TEMP", "BOARD", "主板温度监测"),
    /**
     * Connect and disconnect share policy code NET_ETH, so only the id, identifier or name
     * distinguishes them.
     */
    NET_DISCONNECT("P0601001", "NetDisconnect", "ETH网线断开", "endpointMonitoring", "NET", "NET_ETH", "NET_ETH", "NET", "网络监测"),
    ETH_CONNECT("P0601002", "EthConnect", "ETH网线连接", "endpointMonitoring", "NET", "NET_ETH", "NET_ETH", "NET", "网络监测"),
    WIFI_SIGNAL_ABNORMAL("P0602001", "WifiSignalAbnormal", "WIFI网络信号弱", "endpointMonitoring", "NET", "NET_WIFI", "NET_WIFI", "NET", "网络监测"),
    WIFI_SIGNAL_DISCONNECT("P0602002", "WifiSignalDisconnect", "WIFI网络断开", "endpointMonitoring", "NET", "NET_WIFI", "NET_WIFI", "NET", "网络监测"),
    WIFI_CHANGED("P0602003", "WifiChanged", "WIFI网络切换", "endpointMonitoring", "NET", "NET_WIFI", "NET_WIFI", "NET", "网络监测"),
    WIFI_SIGNAL_CONNECT("P0602004", "WifiSignalConnect", "WIFI网络连接", "endpointMonitoring", "NET", "NET_WIFI", "NET_WIFI", "NET", "网络监测"),
    MOBILE_SIGNAL_ABNORMAL("P0603001", "MobileSignalAbnormal", "移动网络信号弱", "endpointMonitoring", "NET", "NET_MOBILE", "NET_MOBILE", "NET", "网络监测"),
    MOBILE_SIGNAL_DISCONNECT("P0603002", "MobileSignalDisconnect", "移动网络断开", "endpointMonitoring", "NET", "NET_MOBILE", "NET_MOBILE", "NET", "网络监测"),
    MOBILE_SIGNAL_CONNECT("P0603003", "MobileSignalConnect", "移动网络连接", "endpointMonitoring", "NET", "NET_MOBILE", "NET_MOBILE", "NET", "网络监测"),
    USB_DISCONNECT("P0701001", "USBDisconnect", "USB设备断开", "endpointMonitoring", "DEV_CHANGE", "USB_CHANGE", "USB_CHANGE", "DEV_CHANGE", "USB设备变动"),
    USB_CONNECT("P0701002", "USBConnect", "USB设备连接", "endpointMonitoring", "DEV_CHANGE", "USB_CHANGE", "USB_CHANGE", "DEV_CHANGE", "USB设备变动"),
    HDMI_DISCONNECT("P0702001", "HDMIDisconnect", "显示输出线缆断开", "endpointMonitoring", "DEV_CHANGE", "HDMI_CHANGE", "HDMI_CHANGE", "DEV_CHANGE", "显示输出线缆变动"),
    HDMI_CONNECT("P0702002", "HDMIConnect", "显示输出线缆连接", "endpointMonitoring", "DEV_CHANGE", "HDMI_CHANGE", "HDMI_CHANGE", "DEV_CHANGE", "显示输出线缆变动"),
    /**
     * All three disk rows share subtype SATA_CHANGE, the same string as the SATA_CHANGE constant
     * in DevChangeEnum.
     */
    DISK_DISCONNECT("P0703001", "DiskDisconnect", "硬盘断开", "endpointMonitoring", "DEV_CHANGE", "SATA_CHANGE", "SATA_CHANGE", "DEV_CHANGE", "硬盘变动"),
    DISK_CONNECT("P0703002", "DiskConnect", "硬盘连接", "endpointMonitoring", "DEV_CHANGE", "SATA_CHANGE", "SATA_CHANGE", "DEV_CHANGE", "硬盘变动"),
    DISK_CHANGE("P0703003", "DiskChange", "硬盘变动", "endpointMonitoring", "DEV_CHANGE", "SATA_CHANGE", "SATA_CHANGE", "DEV_CHANGE", "硬盘变动"),
    /**
     * The P0801 ids appear in reverse order (003, 002, 001). Every id is distinct, so this
     * ordering does not change what either lookup returns.
     */
    NO_PTP_DEV("P0801003", "noPtpDev", "未检测到异源PTP时钟", "endpointMonitoring", "UNDERLYING_EXCEPTION", "SYSTEM_CLOCK", "SYSTEM_CLOCK", "UNDERLYING_EXCEPTION", "系统时钟"),
    SYSCLOCK_SLOW("P0801002", "sysClockSlow", "系统时钟过慢", "endpointMonitoring", "UNDERLYING_EXCEPTION", "SYSTEM_CLOCK", "SYSTEM_CLOCK", "UNDERLYING_EXCEPTION", "系统时钟"),
    SYSCLOCK_FAST("P0801001", "sysClockFast", "系统时钟过快", "endpointMonitoring", "UNDERLYING_EXCEPTION", "SYSTEM_CLOCK", "SYSTEM_CLOCK", "UNDERLYING_EXCEPTION", "系统时钟"),
    /**
     * The P99 OTHER rows sit between the P0801 and P0802 groups. Declaration order, not id order,
     * is the order any caller gets when iterating values().
     */
    FAN_STALL("P9901001", "FanStall", "风扇停转", "endpointMonitoring", "OTHER", "FAN", "FAN", "OTHER", "风扇监测"),
    FAN_STALL_CPU_TEMP_HIGH("P9901002", "FanStallCPUTempHigh", "风扇停转且CPU温度高", "endpointMonitoring", "OTHER", "FAN", "FAN", "OTHER", "风扇监测"),
    CPU_INTERRUPT_HIGH("P0802001", "cpuInterruptHigh", "CPU定时器中断频率过高", "endpointMonitoring", "UNDERLYING_EXCEPTION", "CPU_INTERRUPT", "CPU_INTERRUPT", "UNDERLYING_EXCEPTION", "CPU中断"),
    CPU_INTERRUPT_ZERO("P0802002", "noCpuInterrupt", "CPU定时器中断数为0", "endpointMonitoring", "UNDERLYING_EXCEPTION", "CPU_INTERRUPT", "CPU_INTERRUPT", "UNDERLYING_EXCEPTION", "CPU中断"),
    /**
     * Sentinel with empty strings in all nine fields. Both lookups return it when nothing matches,
     * so callers test against UNDEFINED rather than against null.
     */
    UNDEFINED("", "", "", "", "", "", "", "", "");

    /**
     * Linear scan over values() using hutool's null-safe, case-insensitive comparison. For
     * example, "p0101001" returns CPU_LOAD_HIGH, while a null or unknown id yields UNDEFINED.
     */
    public static Event getIncidentById(String id) {
        return Arrays.stream(values()).filter(inc -> StrUtil.equalsIgnoreCase(inc.getIncidentId(), id)).findFirst().orElse(UNDEFINED);
    }

    /**
     * Same scan as getIncidentById but on the identifier, e.g. "cpuloadhigh" returns
     * CPU_LOAD_HIGH. The mixed leading-letter casing among identifiers has no effect because case
     * is ignored.
     */
    public static Event getIncidentByIdentifier(String identifier) {
        return Arrays.stream(values()).filter(inc -> StrUtil.equalsIgnoreCase(inc.getIncidentIdentifier(), identifier)).findFirst().orElse(UNDEFINED);
    }

    /**
     * P followed by seven digits on every row except UNDEFINED, and unique per constant;
     * getIncidentById matches against it.
     */
    private String incidentId;

    /**
     * Camel-case key matched by getIncidentByIdentifier. Incident uses the same strings for
     * SmartException and NetDisconnect.
     */
    private String incidentIdentifier;

    /**
     * Human-readable description in Chinese; neither lookup in this enum reads it.
     */
    private String incidentName;

    /**
     * Holds endpointMonitoring on every row except UNDEFINED.
     */
    private String incidentClass;

    /**
     * Top-level group such as CPU or DEV_CHANGE, equal to policyClassification on every row.
     */
    private String incidentType;

    /**
     * Narrower group within incidentType, such as DISK_SMART, shared by several incidents and
     * equal to policyCode on every row.
     */
    private String incidentSubType;

    /**
     * Policy item this incident deviates from. Many incidents point to one code, e.g. the three
     * GPU_TEMP rows.
     */
    private String policyCode;

    private String policyClassification;

    /**
     * Chinese label of the policy item, identical on every row within one policyCode group.
     */
    private String policyName;

    /**
     * Stores the nine arguments unchanged and without checks. Because every parameter is a String,
     * a swapped column in a constant compiles silently, so the argument order must match the
     * column order above.
     */
    Event(final String incidentId, final String incidentIdentifier, final String incidentName,
          final String incidentClass, final String incidentType, final String incidentSubType,
          final String policyCode, final String policyClassification, final String policyName) {
        this.incidentId = incidentId;
        this.incidentIdentifier = incidentIdentifier;
        this.incidentName = incidentName;
        this.incidentClass = incidentClass;
        this.incidentType = incidentType;
        this.incidentSubType = incidentSubType;
        this.policyCode = policyCode;
        this.policyClassification = policyClassification;
        this.policyName = policyName;
    }

    /**
     * 获取事件id
     *
     * @return: java.lang.String
     */
    public String getIncidentId() {
        // Returns the value compared by getIncidentById; it is empty for UNDEFINED.
        return incidentId;
    }

    /**
     * 获取事件标识符
     *
     * @return: java.lang.String
     */
    public String getIncidentIdentifier() {
        // Returns the value compared by getIncidentByIdentifier; it is empty for UNDEFINED.
        return incidentIdentifier;
    }

    /**
     * 获取事件名称
     *
     * @return: java.lang.String
     */
    public String getIncidentName() {
        return incidentName;
    }

    /**
     * 获取事件分类
     *
     * @return: java.lang.String
     */
    public String getIncidentClass() {
        return incidentClass;
    }

    /**
     * 获取事件类型
     *
     * @return: java.lang.String
     */
    public String getIncidentType() {
        return incidentType;
    }

    /**
     * 获取事件子类型
     *
     * @return: java.lang.String
     */
    public String getIncidentSubType() {
        return incidentSubType;
    }

    /**
     * 获取策略项id
     *
     * @return: java.lang.String
     */
    public String getPolicyCode() {
        // Same value as getIncidentSubType on every row, so either one can key policy grouping.
        return policyCode;
    }

    /**
     * 获取策略项分类
     *
     * @return: java.lang.String
     */
    public String getPolicyClassification() {
        // Same value as getIncidentType on every row.
        return policyClassification;
    }

    /**
     * 获取策略项名字
     *
     * @return: java.lang.String
     */
    public String getPolicyName() {
        // Shared by all events of one policy code, so it cannot distinguish events;
        // getIncidentName does that.
        return policyName;
    }
}
