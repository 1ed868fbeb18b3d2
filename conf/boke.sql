create table if not exists tp_user (
    id int auto_increment primary key,
    username varchar(64) not null unique,
    password char(32) not null,
    salt varchar(64) not null
);

create table if not exists tp_user_ticket (
    id int primary key,
    ticket varchar(64) not null
);

create table if not exists tp_user_meter (
    id int primary key,
    times int not null
);
