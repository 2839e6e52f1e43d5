/*
 * An empty serializable class with no fields, so an instance carries nothing beyond its type.
 */
package com.calrotor.ydacommunity.model;

import java.io.Serializable;

/**
 * 用户选中的地区，经 activity.set.ClickCallback 回传。现有代码只传递它，不读取任何字段。
 */
public class Zone implements Serializable {

    private static final long serialVersionUID = 1L;
}
