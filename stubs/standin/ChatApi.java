/*
 * Stand-in (not the real service): chat relay, offline sync, uploads, notes, search and the message helper (issue 14).
 */
package standin;

class ChatApi {
    ChatApi(StandIn standIn) {
    }
}
