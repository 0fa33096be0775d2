// Stand-in for CloudRail's SpaceAllocation (com.cloudrail.si, the cloud-storage SDK; not served here):
// used and total bytes of an account.
package com.cloudrail.si.types;

public class SpaceAllocation {

    private final Long used;
    private final Long total;

    public SpaceAllocation(Long used, Long total) {
        this.used = used;
        this.total = total;
    }

    public Long getUsed() {
        return used;
    }

    public Long getTotal() {
        return total;
    }
}
