/*
 * Carries the filters of a facility search together with the identity of the user running it, as
 * the field comments describe. These are a keyword, product, product type, customer, device group,
 * two lists of organisation group ids, the user's id, type and tenant, and a list of facility
 * codes. The class makes no checks or lookups of its own: values enter through setters, the
 * all-arguments constructor or the nested builder, and leave through getters. Equality and hashing
 * cover all eleven fields, with lists compared by content and order, so two queries with the same
 * filters behave as the same key in a map or set as long as neither is changed afterwards.
 */
package com.dortavel.ipcbutlercommon.entity;

import java.util.List;

/**
 * Fields start null and nothing in the class fills them in; a null list and an empty list are kept
 * apart, and equals treats them as different.
 */
public class FacilityRemoteDto {
    /**
     * 搜索的关键词
     */
    private String keyWord;

    /**
     * 产品id
     */
    private Long productId;

    /**
     * 产品类型id
     */
    private Long typeId;
    /**
     * 客户id
     */
    private Long customerId;

    /**
     * 设备组id
     */
    private Long groupId;

    /**
     * 本公司的组织
     */
    private List<Long> tenantGroupIdList;

    /**
     * 客户的组织
     */
    private List<Long> customerGroupIdList;

    /**
     * 执行查询的用户id
     */
    private Long userId;

    /**
     * 执行查询的用户的类型
     */
    private Integer userType;

    /**
     * 执行查询的用户公司的id
     */
    private Long tenantId;

    /**
     * 设备标识
     */
    private List<String> facilityCodes;

    /**
     * Starting point for chained construction; builder fields left unset reach the object as null.
     */
    public static FacilityRemoteDtoBuilder builder() {
        return new FacilityRemoteDtoBuilder();
    }

    public String getKeyWord() {
        return this.keyWord;
    }

    public Long getProductId() {
        return this.productId;
    }

    public Long getTypeId() {
        return this.typeId;
    }

    public Long getCustomerId() {
        return this.customerId;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    /**
     * Returns the held list itself, so changing it changes this object's equality and hash.
     */
    public List<Long> getTenantGroupIdList() {
        return this.tenantGroupIdList;
    }

    public List<Long> getCustomerGroupIdList() {
        return this.customerGroupIdList;
    }

    public Long getUserId() {
        return this.userId;
    }

    public Integer getUserType() {
        return this.userType;
    }

    public Long getTenantId() {
        return this.tenantId;
    }

    public List<String> getFacilityCodes() {
        return this.facilityCodes;
    }

    public void setKeyWord(final String keyWord) {
        this.keyWord = keyWord;
    }

    public void setProductId(final Long productId) {
        this.productId = productId;
    }

    public void setTypeId(final Long typeId) {
        this.typeId = typeId;
    }

    public void setCustomerId(final Long customerId) {
        this.customerId = customerId;
    }

    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Keeps the caller's list by reference, so later edits by the caller show here too.
     */
    public void setTenantGroupIdList(final List<Long> tenantGroupIdList) {
        this.tenantGroupIdList = tenantGroupIdList;
    }

    public void setCustomerGroupIdList(final List<Long> customerGroupIdList) {
        this.customerGroupIdList = customerGroupIdList;
    }

    public void setUserId(final Long userId) {
        this.userId = userId;
    }

    public void setUserType(final Integer userType) {
        this.userType = userType;
    }

    public void setTenantId(final Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setFacilityCodes(final List<String> facilityCodes) {
        this.facilityCodes = facilityCodes;
    }

    /**
     * Compares the eleven fields in a fixed order that differs from the declaration order; the
     * order only decides which mismatch ends the check first, not the result. Labelled blocks
     * leave with break on a match (both null, or equal) and otherwise fall to return false, while
     * the unlabelled checks return false on a mismatch directly. Long and Integer ids compare by
     * value through equals, so two separately boxed 1000L values match even where == on them may
     * not.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof FacilityRemoteDto)) {
            return false;
        } else {
            FacilityRemoteDto other = (FacilityRemoteDto)o;
            // Consulting the other side's canEqual keeps equality symmetric should a subclass
            // narrow what it accepts.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$productId = this.getProductId();
                Object other$productId = other.getProductId();
                if (this$productId == null) {
                    if (other$productId != null) {
                        return false;
                    }
                } else if (!this$productId.equals(other$productId)) {
                    return false;
                }

                Object this$typeId = this.getTypeId();
                Object other$typeId = other.getTypeId();
                if (this$typeId == null) {
                    if (other$typeId != null) {
                        return false;
                    }
                } else if (!this$typeId.equals(other$typeId)) {
                    return false;
                }

                Object this$customerId = this.getCustomerId();
                Object other$customerId = other.getCustomerId();
                if (this$customerId == null) {
                    if (other$customerId != null) {
                        return false;
                    }
                } else if (!this$customerId.equals(other$customerId)) {
                    return false;
                }

                groupIdCheck: {
                    Object this$groupId = this.getGroupId();
                    Object other$groupId = other.getGroupId();
                    if (this$groupId == null) {
                        if (other$groupId == null) {
                            break groupIdCheck;
                        }
                    } else if (this$groupId.equals(other$groupId)) {
                        break groupIdCheck;
                    }

                    return false;
                }

                userIdCheck: {
                    Object this$userId = this.getUserId();
                    Object other$userId = other.getUserId();
                    if (this$userId == null) {
                        if (other$userId == null) {
                            break userIdCheck;
                        }
                    } else if (this$userId.equals(other$userId)) {
                        break userIdCheck;
                    }

                    return false;
                }

                Object this$userType = this.getUserType();
                Object other$userType = other.getUserType();
                if (this$userType == null) {
                    if (other$userType != null) {
                        return false;
                    }
                } else if (!this$userType.equals(other$userType)) {
                    return false;
                }

                Object this$tenantId = this.getTenantId();
                Object other$tenantId = other.getTenantId();
                if (this$tenantId == null) {
                    if (other$tenantId != null) {
                        return false;
                    }
                } else if (!this$tenantId.equals(other$tenantId)) {
                    return false;
                }

                Object this$keyWord = this.getKeyWord();
                Object other$keyWord = other.getKeyWord();
                if (this$keyWord == null) {
                    if (other$keyWord != null) {
                        return false;
                    }
                } else if (!this$keyWord.equals(other$keyWord)) {
                    return false;
                }

                // List.equals is element-wise and order-sensitive: tenant groups [1, 2] and [2, 1]
                // make two queries unequal, and a null list never equals an empty one.
                tenantGroupIdListCheck: {
                    Object this$tenantGroupIdList = this.getTenantGroupIdList();
                    Object other$tenantGroupIdList = other.getTenantGroupIdList();
                    if (this$tenantGroupIdList == null) {
                        if (other$tenantGroupIdList == null) {
                            break tenantGroupIdListCheck;
                        }
                    } else if (this$tenantGroupIdList.equals(other$tenantGroupIdList)) {
                        break tenantGroupIdListCheck;
                    }

                    return false;
                }

                Object this$customerGroupIdList = this.getCustomerGroupIdList();
                Object other$customerGroupIdList = other.getCustomerGroupIdList();
                if (this$customerGroupIdList == null) {
                    if (other$customerGroupIdList != null) {
                        return false;
                    }
                } else if (!this$customerGroupIdList.equals(other$customerGroupIdList)) {
                    return false;
                }

                // Facility codes compare as exact strings, so case and surrounding spaces count:
                // A1 and a1 differ.
                Object this$facilityCodes = this.getFacilityCodes();
                Object other$facilityCodes = other.getFacilityCodes();
                if (this$facilityCodes == null) {
                    if (other$facilityCodes != null) {
                        return false;
                    }
                } else if (!this$facilityCodes.equals(other$facilityCodes)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Overridable hook that equals calls on the other object; here it accepts any
     * FacilityRemoteDto, subclasses included.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof FacilityRemoteDto;
    }

    /**
     * Combines fields in the same order as equals: start at 1, then for each field multiply by 59
     * and add its hash, or 43 for null. With every field null, the running value goes 102, 6061,
     * 357642, 21100921, 1244954382. The sixth step, 1244954382 * 59 + 43, passes int range and
     * wraps to 437864549, and later steps keep wrapping the same way. Lists contribute
     * List.hashCode, which depends on element order just as equals does.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $productId = this.getProductId();
        result = result * 59 + ($productId == null ? 43 : $productId.hashCode());
        Object $typeId = this.getTypeId();
        result = result * 59 + ($typeId == null ? 43 : $typeId.hashCode());
        Object $customerId = this.getCustomerId();
        result = result * 59 + ($customerId == null ? 43 : $customerId.hashCode());
        Object $groupId = this.getGroupId();
        result = result * 59 + ($groupId == null ? 43 : $groupId.hashCode());
        Object $userId = this.getUserId();
        result = result * 59 + ($userId == null ? 43 : $userId.hashCode());
        Object $userType = this.getUserType();
        result = result * 59 + ($userType == null ? 43 : $userType.hashCode());
        Object $tenantId = this.getTenantId();
        result = result * 59 + ($tenantId == null ? 43 : $tenantId.hashCode());
        Object $keyWord = this.getKeyWord();
        result = result * 59 + ($keyWord == null ? 43 : $keyWord.hashCode());
        Object $tenantGroupIdList = this.getTenantGroupIdList();
        result = result * 59 + ($tenantGroupIdList == null ? 43 : $tenantGroupIdList.hashCode());
        Object $customerGroupIdList = this.getCustomerGroupIdList();
        result = result * 59 + ($customerGroupIdList == null ? 43 : $customerGroupIdList.hashCode());
        Object $facilityCodes = this.getFacilityCodes();
        result = result * 59 + ($facilityCodes == null ? 43 : $facilityCodes.hashCode());
        return result;
    }

    /**
     * Lists fields in declaration order, unlike equals and hashCode; list fields print through
     * their own toString.
     */
    public String toString() {
        return "FacilityRemoteDto(keyWord=" + this.getKeyWord() + ", productId=" + this.getProductId() + ", typeId=" + this.getTypeId() + ", customerId=" + this.getCustomerId() + ", groupId=" + this.getGroupId() + ", tenantGroupIdList=" + this.getTenantGroupIdList() + ", customerGroupIdList=" + this.getCustomerGroupIdList() + ", userId=" + this.getUserId() + ", userType=" + this.getUserType() + ", tenantId=" + this.getTenantId() + ", facilityCodes=" + this.getFacilityCodes() + ")";
    }

    /**
     * Leaves all eleven fields null; it has to be written out because declaring the all-arguments
     * constructor removes the implicit default one.
     */
    public FacilityRemoteDto() {
    }

    /**
     * Parameter order follows the field declaration order, and build relies on it; several
     * parameters share the types Long or List<Long>, so swapped arguments would still compile.
     */
    public FacilityRemoteDto(final String keyWord, final Long productId, final Long typeId, final Long customerId, final Long groupId, final List<Long> tenantGroupIdList, final List<Long> customerGroupIdList, final Long userId, final Integer userType, final Long tenantId, final List<String> facilityCodes) {
        this.keyWord = keyWord;
        this.productId = productId;
        this.typeId = typeId;
        this.customerId = customerId;
        this.groupId = groupId;
        this.tenantGroupIdList = tenantGroupIdList;
        this.customerGroupIdList = customerGroupIdList;
        this.userId = userId;
        this.userType = userType;
        this.tenantId = tenantId;
        this.facilityCodes = facilityCodes;
    }

    /**
     * Holds pending values until build; each method stores one value and returns this builder so
     * calls chain. The builder can be reused: each build makes a new object, but list values are
     * passed by reference to every object built from it.
     */
    public static class FacilityRemoteDtoBuilder {
        private String keyWord;
        private Long productId;
        private Long typeId;
        private Long customerId;
        private Long groupId;
        private List<Long> tenantGroupIdList;
        private List<Long> customerGroupIdList;
        private Long userId;
        private Integer userType;
        private Long tenantId;
        private List<String> facilityCodes;

        /**
         * Package-private, so code outside this package gets a builder through
         * FacilityRemoteDto.builder().
         */
        FacilityRemoteDtoBuilder() {
        }

        public FacilityRemoteDtoBuilder keyWord(final String keyWord) {
            this.keyWord = keyWord;
            return this;
        }

        public FacilityRemoteDtoBuilder productId(final Long productId) {
            this.productId = productId;
            return this;
        }

        public FacilityRemoteDtoBuilder typeId(final Long typeId) {
            this.typeId = typeId;
            return this;
        }

        public FacilityRemoteDtoBuilder customerId(final Long customerId) {
            this.customerId = customerId;
            return this;
        }

        public FacilityRemoteDtoBuilder groupId(final Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public FacilityRemoteDtoBuilder tenantGroupIdList(final List<Long> tenantGroupIdList) {
            this.tenantGroupIdList = tenantGroupIdList;
            return this;
        }

        public FacilityRemoteDtoBuilder customerGroupIdList(final List<Long> customerGroupIdList) {
            this.customerGroupIdList = customerGroupIdList;
            return this;
        }

        public FacilityRemoteDtoBuilder userId(final Long userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Integer rather than int, so leaving it unset passes null, not 0, to the built object.
         */
        public FacilityRemoteDtoBuilder userType(final Integer userType) {
            this.userType = userType;
            return this;
        }

        public FacilityRemoteDtoBuilder tenantId(final Long tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public FacilityRemoteDtoBuilder facilityCodes(final List<String> facilityCodes) {
            this.facilityCodes = facilityCodes;
            return this;
        }

        /**
         * Positional handoff to the all-arguments constructor: productId, typeId, customerId and
         * groupId are all Long, so reordering them here would compile and silently mix up the
         * filters.
         */
        public FacilityRemoteDto build() {
            return new FacilityRemoteDto(this.keyWord, this.productId, this.typeId, this.customerId, this.groupId, this.tenantGroupIdList, this.customerGroupIdList, this.userId, this.userType, this.tenantId, this.facilityCodes);
        }

        /**
         * Prints the builder's raw pending values in the same order as the built object's
         * toString.
         */
        public String toString() {
            return "FacilityRemoteDto.FacilityRemoteDtoBuilder(keyWord=" + this.keyWord + ", productId=" + this.productId + ", typeId=" + this.typeId + ", customerId=" + this.customerId + ", groupId=" + this.groupId + ", tenantGroupIdList=" + this.tenantGroupIdList + ", customerGroupIdList=" + this.customerGroupIdList + ", userId=" + this.userId + ", userType=" + this.userType + ", tenantId=" + this.tenantId + ", facilityCodes=" + this.facilityCodes + ")";
        }
    }
}
