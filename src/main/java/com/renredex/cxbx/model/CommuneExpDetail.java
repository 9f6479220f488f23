package com.renredex.cxbx.model;

/**
 * 讨论组里一条报销单的详情
 * @see /expense/detail4Commune
 * Only the type of that call's result; no caller reads a member of it.
 */
public class CommuneExpDetail {

}
