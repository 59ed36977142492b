/*
 * Stand-in (not the real service): roster, users, org, groups, QR codes and public accounts (issue 15).
 */
package standin;

class PeopleApi {
    PeopleApi(StandIn standIn) {
    }
}
