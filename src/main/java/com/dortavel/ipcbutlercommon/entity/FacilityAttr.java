/*
 * Holds one device attribute reading for display: its name, identifier, key, raw value, unit,
 * timestamp, a details string and a list of child attributes of the same type, so instances can
 * form a tree. Two getters derive their result instead of returning the stored field. The unit
 * falls back to a lookup in FacilityAttributes by identifier, and the display date is formatted
 * anew from the timestamp. Because equals, hashCode and toString read fields through the getters,
 * they see these derived values, and each of them walks the children list recursively. Instances
 * come from the constructors or from the nested builder, which holds the same fields until build
 * hands them to the all-arguments constructor.
 */
package com.dortavel.ipcbutlercommon.entity;

import cn.hutool.core.util.StrUtil;

import com.dortavel.ipcbutlercommon.attributes.entity.FacilityAttributes;
import com.dortavel.ipcbutlercommon.common.DateConvertUtil;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

@ApiModel("设备属性实体")
public class FacilityAttr {

    /**
     * 属性名
     */
    @ApiModelProperty("属性名")
    private String attrName;

    /**
     * 属性标识符
     */
    @ApiModelProperty("属性标识符")
    private String attrIdentifier;

    /**
     * 键值对的key
     */
    private String key;

    /**
     * 时间戳
     */
    @ApiModelProperty("更新时间")
    private Long upsertTime;

    /**
     * upsertTime转换为日期显示
     */
    private String upsertTimeDate;

    /**
     * 数据的单位
     */
    @ApiModelProperty("数据的单位")
    private String dataUnit;

    /**
     * 属性的表征值（基础数据类型）
     */
    @ApiModelProperty("属性的表征值（基础数据类型）")
    private String attrData;


    /**
     * 属性详情
     */
    @ApiModelProperty("属性详情（List的json）")
    private String attrDetails;

    /**
     * 子集
     */
    private List<FacilityAttr> children;

    /**
     * Short form for when no key, unit, details or children are known; the empty upsertTimeDate it
     * passes has no effect on getUpsertTimeDate, which recomputes from upsertTime.
     */
    public FacilityAttr(String attrName, String attrIdentifier, Long upsertTime, String attrData) {
        this(attrName, attrIdentifier, upsertTime, "", attrData);
    }

    /**
     * Sets only name, identifier, timestamp, stored date string and value; key, dataUnit,
     * attrDetails and children stay null, so getDataUnit goes to the identifier lookup.
     */
    public FacilityAttr(String attrName, String attrIdentifier, Long upsertTime, String upsertTimeDate, String attrData) {
        this.attrName = attrName;
        this.attrIdentifier = attrIdentifier;
        this.upsertTime = upsertTime;
        this.upsertTimeDate = upsertTimeDate;
        this.attrData = attrData;
    }

    /**
     * Returns the stored unit only when it has a non-whitespace character; a null, empty or blank
     * unit falls through to the lookup by attrIdentifier. For example, a reading with dataUnit
     * null whose identifier matches a collect item yields that item's unit, while an identifier
     * with no match yields an empty string rather than null.
     */
    public String getDataUnit() {
        if (StrUtil.isNotBlank(dataUnit)) {
            return dataUnit;
        }
        // This lookup is made on every call of the getter, and so again on each equals, hashCode
        // and toString.
        FacilityAttributes collectItem = FacilityAttributes.getCollectItemByIdentifier(attrIdentifier);
        if (Objects.isNull(collectItem)) {
            return "";
        }
        return collectItem.getDataUnit();
    }

    /**
     * Builds the display string from upsertTime on each call and never reads the upsertTimeDate
     * field, so a value set through a constructor, the builder or setUpsertTimeDate is not what
     * this returns.
     */
    public String getUpsertTimeDate() {
        // Null and zero both mean no timestamp, so the formatter is never called with them, and
        // two attributes without a time compare equal on this field.
        if (Objects.isNull(upsertTime) || upsertTime == 0) {
            return "";
        }
        // The pattern gives year/month/day, then 24-hour time with seconds; how the long is read
        // is up to DateConvertUtil.
        return DateConvertUtil.parseLongToDateStr(upsertTime, "yyyy/MM/dd HH:mm:ss");
    }

    /**
     * Entry point to the builder, whose constructor is package-private; any field left unset on it
     * is null in the built object.
     */
    public static FacilityAttrBuilder builder() {
        return new FacilityAttrBuilder();
    }

    public FacilityAttr() {
    }

    /**
     * All-arguments constructor the builder delegates to; the children list is stored by
     * reference, so later changes to the caller's list show up in this object, its equality and
     * its hash.
     */
    public FacilityAttr(String attrName, String attrIdentifier, String key, Long upsertTime, String upsertTimeDate, String dataUnit, String attrData, String attrDetails, List<FacilityAttr> children) {
        this.attrName = attrName;
        this.attrIdentifier = attrIdentifier;
        this.key = key;
        this.upsertTime = upsertTime;
        this.upsertTimeDate = upsertTimeDate;
        this.dataUnit = dataUnit;
        this.attrData = attrData;
        this.attrDetails = attrDetails;
        this.children = children;
    }

    public String getAttrName() {
        return this.attrName;
    }

    public String getAttrIdentifier() {
        return this.attrIdentifier;
    }

    public String getKey() {
        return this.key;
    }

    public Long getUpsertTime() {
        return this.upsertTime;
    }

    public String getAttrData() {
        return this.attrData;
    }

    public String getAttrDetails() {
        return this.attrDetails;
    }

    public List<FacilityAttr> getChildren() {
        return this.children;
    }

    public void setAttrName(final String attrName) {
        this.attrName = attrName;
    }

    public void setAttrIdentifier(final String attrIdentifier) {
        this.attrIdentifier = attrIdentifier;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setUpsertTime(final Long upsertTime) {
        this.upsertTime = upsertTime;
    }

    /**
     * Stores a value that getUpsertTimeDate does not read; the displayed date follows
     * setUpsertTime instead.
     */
    public void setUpsertTimeDate(final String upsertTimeDate) {
        this.upsertTimeDate = upsertTimeDate;
    }

    /**
     * A non-blank unit set here takes precedence over the identifier lookup in getDataUnit;
     * setting blank text brings the lookup back.
     */
    public void setDataUnit(final String dataUnit) {
        this.dataUnit = dataUnit;
    }

    public void setAttrData(final String attrData) {
        this.attrData = attrData;
    }

    public void setAttrDetails(final String attrDetails) {
        this.attrDetails = attrDetails;
    }

    public void setChildren(final List<FacilityAttr> children) {
        this.children = children;
    }

    /**
     * Compares nine values through their getters, so unit and date are compared as derived. Two
     * readings with the same timestamp but different stored upsertTimeDate strings are equal. One
     * storing unit U equals one with no stored unit whose identifier looks up to U. Each labelled
     * block leaves with break when the pair matches (both null, or equal) and otherwise reaches
     * return false; the unlabelled checks return false on a mismatch directly.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof FacilityAttr)) {
            return false;
        } else {
            FacilityAttr other = (FacilityAttr)o;
            // Asking the other object's canEqual keeps the comparison symmetric should a subclass
            // override canEqual to accept only its own type.
            if (!other.canEqual(this)) {
                return false;
            } else {
                upsertTimeCheck: {
                    Object this$upsertTime = this.getUpsertTime();
                    Object other$upsertTime = other.getUpsertTime();
                    if (this$upsertTime == null) {
                        if (other$upsertTime == null) {
                            break upsertTimeCheck;
                        }
                    } else if (this$upsertTime.equals(other$upsertTime)) {
                        break upsertTimeCheck;
                    }

                    return false;
                }

                Object this$attrName = this.getAttrName();
                Object other$attrName = other.getAttrName();
                if (this$attrName == null) {
                    if (other$attrName != null) {
                        return false;
                    }
                } else if (!this$attrName.equals(other$attrName)) {
                    return false;
                }

                attrIdentifierCheck: {
                    Object this$attrIdentifier = this.getAttrIdentifier();
                    Object other$attrIdentifier = other.getAttrIdentifier();
                    if (this$attrIdentifier == null) {
                        if (other$attrIdentifier == null) {
                            break attrIdentifierCheck;
                        }
                    } else if (this$attrIdentifier.equals(other$attrIdentifier)) {
                        break attrIdentifierCheck;
                    }

                    return false;
                }

                Object this$key = this.getKey();
                Object other$key = other.getKey();
                if (this$key == null) {
                    if (other$key != null) {
                        return false;
                    }
                } else if (!this$key.equals(other$key)) {
                    return false;
                }

                upsertTimeDateCheck: {
                    Object this$upsertTimeDate = this.getUpsertTimeDate();
                    Object other$upsertTimeDate = other.getUpsertTimeDate();
                    if (this$upsertTimeDate == null) {
                        if (other$upsertTimeDate == null) {
                            break upsertTimeDateCheck;
                        }
                    } else if (this$upsertTimeDate.equals(other$upsertTimeDate)) {
                        break upsertTimeDateCheck;
                    }

                    return false;
                }

                dataUnitCheck: {
                    Object this$dataUnit = this.getDataUnit();
                    Object other$dataUnit = other.getDataUnit();
                    if (this$dataUnit == null) {
                        if (other$dataUnit == null) {
                            break dataUnitCheck;
                        }
                    } else if (this$dataUnit.equals(other$dataUnit)) {
                        break dataUnitCheck;
                    }

                    return false;
                }

                Object this$attrData = this.getAttrData();
                Object other$attrData = other.getAttrData();
                if (this$attrData == null) {
                    if (other$attrData != null) {
                        return false;
                    }
                } else if (!this$attrData.equals(other$attrData)) {
                    return false;
                }

                attrDetailsCheck: {
                    Object this$attrDetails = this.getAttrDetails();
                    Object other$attrDetails = other.getAttrDetails();
                    if (this$attrDetails == null) {
                        if (other$attrDetails == null) {
                            break attrDetailsCheck;
                        }
                    } else if (this$attrDetails.equals(other$attrDetails)) {
                        break attrDetailsCheck;
                    }

                    return false;
                }

                // List equality compares children pairwise in order by calling this method on each
                // pair, so a deep tree is compared node by node, and the same children in another
                // order make the lists unequal.
                Object this$children = this.getChildren();
                Object other$children = other.getChildren();
                if (this$children == null) {
                    if (other$children != null) {
                        return false;
                    }
                } else if (!this$children.equals(other$children)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(final Object other) {
        return other instanceof FacilityAttr;
    }

    /**
     * Mixes the same nine getter values as equals, in the same order, so equal objects share a
     * hash. Each step multiplies by 59 and adds the value's hash, or 43 for null. A null
     * upsertTime gives 1 * 59 + 43 = 102 after the first step, while upsertTime 5 gives 1 * 59 + 5
     * = 64; products past int range wrap silently.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $upsertTime = this.getUpsertTime();
        result = result * 59 + ($upsertTime == null ? 43 : $upsertTime.hashCode());
        Object $attrName = this.getAttrName();
        result = result * 59 + ($attrName == null ? 43 : $attrName.hashCode());
        Object $attrIdentifier = this.getAttrIdentifier();
        result = result * 59 + ($attrIdentifier == null ? 43 : $attrIdentifier.hashCode());
        Object $key = this.getKey();
        result = result * 59 + ($key == null ? 43 : $key.hashCode());
        Object $upsertTimeDate = this.getUpsertTimeDate();
        result = result * 59 + ($upsertTimeDate == null ? 43 : $upsertTimeDate.hashCode());
        // Going through getDataUnit means the hash moves if the lookup's answer for this
        // identifier changes while the object sits in a hash-based set or map.
        Object $dataUnit = this.getDataUnit();
        result = result * 59 + ($dataUnit == null ? 43 : $dataUnit.hashCode());
        Object $attrData = this.getAttrData();
        result = result * 59 + ($attrData == null ? 43 : $attrData.hashCode());
        Object $attrDetails = this.getAttrDetails();
        result = result * 59 + ($attrDetails == null ? 43 : $attrDetails.hashCode());
        Object $children = this.getChildren();
        result = result * 59 + ($children == null ? 43 : $children.hashCode());
        return result;
    }

    /**
     * Prints the derived unit and date, and the children through List.toString, which calls this
     * method on each child, so a whole subtree is printed.
     */
    public String toString() {
        return "FacilityAttr(attrName=" + this.getAttrName() + ", attrIdentifier=" + this.getAttrIdentifier() + ", key=" + this.getKey() + ", upsertTime=" + this.getUpsertTime() + ", upsertTimeDate=" + this.getUpsertTimeDate() + ", dataUnit=" + this.getDataUnit() + ", attrData=" + this.getAttrData() + ", attrDetails=" + this.getAttrDetails() + ", children=" + this.getChildren() + ")";
    }

    /**
     * Mutable holder for the nine values; each method stores one value and returns the same
     * builder so calls chain. Each build makes a new FacilityAttr, but all of them share the same
     * children list reference.
     */
    public static class FacilityAttrBuilder {
        private String attrName;
        private String attrIdentifier;
        private String key;
        private Long upsertTime;
        private String upsertTimeDate;
        private String dataUnit;
        private String attrData;
        private String attrDetails;
        private List<FacilityAttr> children;

        FacilityAttrBuilder() {
        }

        public FacilityAttrBuilder attrName(final String attrName) {
            this.attrName = attrName;
            return this;
        }

        public FacilityAttrBuilder attrIdentifier(final String attrIdentifier) {
            this.attrIdentifier = attrIdentifier;
            return this;
        }

        public FacilityAttrBuilder key(final String key) {
            this.key = key;
            return this;
        }

        public FacilityAttrBuilder upsertTime(final Long upsertTime) {
            this.upsertTime = upsertTime;
            return this;
        }

        public FacilityAttrBuilder upsertTimeDate(final String upsertTimeDate) {
            this.upsertTimeDate = upsertTimeDate;
            return this;
        }

        public FacilityAttrBuilder dataUnit(final String dataUnit) {
            this.dataUnit = dataUnit;
            return this;
        }

        public FacilityAttrBuilder attrData(final String attrData) {
            this.attrData = attrData;
            return this;
        }

        public FacilityAttrBuilder attrDetails(final String attrDetails) {
            this.attrDetails = attrDetails;
            return this;
        }

        public FacilityAttrBuilder children(final List<FacilityAttr> children) {
            this.children = children;
            return this;
        }

        /**
         * Hands fields over by position, so the order must match the all-arguments constructor;
         * most parameters are String, and a swap would still compile.
         */
        public FacilityAttr build() {
            return new FacilityAttr(this.attrName, this.attrIdentifier, this.key, this.upsertTime, this.upsertTimeDate, this.dataUnit, this.attrData, this.attrDetails, this.children);
        }

        /**
         * Unlike FacilityAttr.toString, this prints raw fields, so an unset unit shows as null,
         * not as a looked-up value.
         */
        public String toString() {
            return "FacilityAttr.FacilityAttrBuilder(attrName=" + this.attrName + ", attrIdentifier=" + this.attrIdentifier + ", key=" + this.key + ", upsertTime=" + this.upsertTime + ", upsertTimeDate=" + this.upsertTimeDate + ", dataUnit=" + this.dataUnit + ", attrData=" + this.attrData + ", attrDetails=" + this.attrDetails + ", children=" + this.children + ")";
        }
    }
}
