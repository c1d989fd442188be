package com.seldeno.next.common.commonutils;

import java.util.Random;

public class MathUtil {
    private static final Random random = new Random();

    /**
     * [min, max) 之间的随机整数
     */
    public static int getRandomNumber(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
