package com.torvitia.spring.boot.constant;

public class Constant {
}
