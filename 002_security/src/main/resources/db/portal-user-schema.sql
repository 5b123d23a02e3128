-- Tables read by PortalUserComponent. Not run by itself: a host names it in its own set-up.
CREATE TABLE SYS_DEPT (
    ID        VARCHAR(64) PRIMARY KEY,
    PARENT_ID VARCHAR(64)
);

CREATE TABLE SYS_USER (
    ID      VARCHAR(64) PRIMARY KEY,
    DEPT_ID VARCHAR(64)
);

CREATE TABLE SYS_ROLE_DEPT (
    ROLE_ID VARCHAR(64) NOT NULL,
    DEPT_ID VARCHAR(64) NOT NULL
);
