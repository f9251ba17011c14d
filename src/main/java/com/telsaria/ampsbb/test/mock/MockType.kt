/*
 * Names the three kinds a MockedClassField can carry: Mock, Spy, New.
 */
package com.telsaria.ampsbb.test.mock

enum class MockType {
    Mock, Spy, New;
}
