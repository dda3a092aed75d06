/*
 * Holds the CREATE TABLE statements for the chat module's session history, message log, store and
 * member tables. Each uses if not exists, so running it on an existing database leaves that table
 * as it is.
 */
package com.synerel.mchat

/**
 * The tables that MChatSQLiteHelper creates with the database.
 */
object Constants {
    /**
     * Rows carry agent_id, so several agents' sessions can share the table. is_deleted is 0
     * wherever an insert leaves it out.
     */
    const val SQL_CREATE_TABLE_SESSION_HISTORY = "create table if not exists t_session_history(" +
            "store_id TEXT, member_id TEXT, agent_id TEXT, type TEXT, chat_unreadCount INTEGER, " +
            "last_sendTime INTEGER, sender_type TEXT, last_chatMsg TEXT, should_readType TEXT, " +
            "update_time INTEGER, is_deleted INTEGER DEFAULT 0)"
    const val SQL_CREATE_TABLE_MESSAGE_LOG = "create table if not exists t_message_log(" +
            "store_id TEXT, member_id TEXT, agent_id TEXT, message TEXT, send_time INTEGER, " +
            "is_deleted INTEGER DEFAULT 0)"
    const val SQL_CREATE_TABLE_STORE = "create table if not exists t_store(" +
            "store_id TEXT, store_name TEXT, agent_id TEXT, account_id TEXT, agent_nickname TEXT, " +
            "agent_avatar_url TEXT, is_deleted INTEGER DEFAULT 0, update_time INTEGER, create_time INTEGER)"
    const val SQL_CREATE_TABLE_MEMBER_INFO = "create table if not exists t_member_info(" +
            "member_id TEXT, store_id TEXT, nickname TEXT, avatar_url TEXT, update_time INTEGER)"
}
