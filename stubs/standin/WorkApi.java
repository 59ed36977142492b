/*
 * Stand-in (not the real service): meetings, conference rooms, work reports, micro apps, calendar and file transfer (issue 16).
 */
package standin;

class WorkApi {
    WorkApi(StandIn standIn) {
    }
}
