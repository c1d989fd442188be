package com.seldeno.next.common.base;

/**
 * MVP 的 Model 层标记接口，每个 Contract 的 Model 都继承它
 */
public interface BaseModel {
}
