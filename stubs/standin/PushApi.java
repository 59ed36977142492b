/*
 * Stand-in (not the real service): the push server, the locate service, analytics, log reports and web pages (issue 17).
 */
package standin;

class PushApi {
    PushApi(StandIn standIn) {
    }
}
