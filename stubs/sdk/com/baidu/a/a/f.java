// Stand-in for Baidu native ads' request parameters (obfuscated name f) and their builder (f.a_2).
package com.baidu.a.a;

public class f {
    final int downloadAppConfirmPolicy;

    f(int policy) {
        downloadAppConfirmPolicy = policy;
    }

    public static class a_2 {
        private int policy;

        public a_2 downloadAppConfirmPolicy(int policy) {
            this.policy = policy;
            return this;
        }

        public f build() {
            return new f(policy);
        }
    }
}
