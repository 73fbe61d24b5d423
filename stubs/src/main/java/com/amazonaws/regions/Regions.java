/** Stand-in for the AWS SDK (not the real library): the region named by the callers. */
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
