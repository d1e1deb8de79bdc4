package com.zendaza.argo.Fragment;

/**
 * CallFragment 로그 태그: 넘겨받은 builder 에 fragment 의 hashCode 를 붙인 문자열.
 * 같은 일을 하는 FragmentHelpers.appendFragmentHash 에 맡긴다.
 */
final class LogTags {
    private LogTags() {
    }

    static String withInstance(CallFragment fragment, StringBuilder builder) {
        return FragmentHelpers.appendFragmentHash(fragment, builder);
    }
}
